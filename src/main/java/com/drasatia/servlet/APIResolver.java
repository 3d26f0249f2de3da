package com.drasatia.servlet;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import neo.xredsys.api.Article;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.presentation.PresentationArticle;

/**
 * Calls made through a CacheInvocationHandler proxy to navigateSectionForPath,
 * getSectionForHostName, getRootSectionForPublication and getArticleIdByURL are answered from a
 * cache; every other method goes straight to the target.
 */
public interface APIResolver {
    //Loaders
    ObjectLoader getObjectLoader(); 
    
    Publication getPublication(String publicationName);   
    
    Section getRootSectionForPublication(Publication pPublication);      
    
    SectionWrapper navigateSectionForPath(Section pRootSection,
                                          String pPath) throws ServletException;

    Section getSectionForHostName(Publication pPublication, String pHostName);

    Section getSection(int sectionId);    
    
    Type getType(Type.Category category, String name);
    
    boolean isPublished(PresentationArticle article);
    
    boolean isPublished(Section section);
    
    boolean isTokenValid(IOObject pPool, String token);
    
    Article getArticle(int articleId);
    
    /**
     * Argument order matters: ArticleURLGenerator reads the relative URL from the first argument
     * and the publication name from the second to build its cache key.
     */
    int getArticleIdByURL(String pRelativeURL, String pPublicationName);
     
    /*
     * get a pool for a given pool id and publication id
     */
    Pool getPool(int poolId, int pubId);
    
    /**
     * Checks the agreements for the given section in this request.
     * 
     * @param pServletRequest
     *            the servlet request
     * @param pServletResponse
     *            the servlet response
     * @param pLastSection
     *            the last section in this request.
     * @return true if aborted <code>pServletResponse</code> object from further
     *         request processing, else false.
     */
    boolean checkForAgreementsAbort(ServletRequest pServletRequest,
            ServletResponse pServletResponse, Section pLastSection);
 
}
