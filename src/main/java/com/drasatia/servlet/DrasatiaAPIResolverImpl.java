/*
 * Answers APIResolver lookups by delegating to an injected ObjectLoader, RelationLoader and
 * TypeManager, which startService requires to be set. Most methods are one-line delegations, and
 * the real logic is in resolving sections from a request. navigateSectionForPath walks a URL path
 * one segment at a time from a root section, first trying a subsection directory name and then a
 * publication-wide URI alias. It returns the deepest section reached, the unmatched rest of the
 * path and whether an alias was used. calculateSectionForHostName maps a host name to a section
 * URL within one publication.
 */
package com.drasatia.servlet;

import com.drasatia.common.util.URIUtil;

import java.net.URI;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import neo.nursery.AbstractNurseryService;
import neo.util.servlet.AgreementUtil;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Publication;
import neo.xredsys.api.RelationLoader;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.api.TypeManager;
import neo.xredsys.presentation.PresentationArticle;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.lang.Validate;

/**
 * Resolves sections, articles, pools and types through the
 * <code>ObjectLoader</code>, <code>RelationLoader</code> and
 * <code>TypeManager</code>.
 */
public class DrasatiaAPIResolverImpl extends AbstractNurseryService 
                                    implements APIResolver {
  
    /**
     * These three collaborators come only from the setters and are checked for null in
     * startService.
     */
    private ObjectLoader mObjectLoader;
    private TypeManager mTypeManager;
    private RelationLoader mRelationLoader; 
    
    public ObjectLoader getObjectLoader() {
        return mObjectLoader;
    }
    
    public void setObjectLoader(ObjectLoader pObjectLoader) {
        mObjectLoader = pObjectLoader;
    }

    public TypeManager getTypeManager() {
        return mTypeManager;
    }
    
    /**
     * Sets type manager.
     * 
     * @param pTypeManager the type manager.
     */
    public void setTypeManager(TypeManager pTypeManager) {
        mTypeManager = pTypeManager;
    }

    public RelationLoader getRelationLoader() {
        return mRelationLoader;
    }

    public void setRelationLoader(RelationLoader pRelationLoader) {
        mRelationLoader = pRelationLoader;
    }

  public Section getSectionForHostName(Publication pPublication,
                                       String pHostName) {
      return calculateSectionForHostName(pPublication, pHostName);
  }

    /**
     * This method is invoked on startup. It checks that the object loader,
     * relation loader and type manager are set.
     * <p>
     */
    protected void startService() throws Exception {
    	Validate.notNull(getObjectLoader(), "ObjectLoader cannot be null");
        Validate.notNull(getRelationLoader(), "RelationLoader cannot be null");
        Validate.notNull(getTypeManager(), "TypeManager cannot be null");
    }
    
    /**
     * This method gets invoked upon shutdown. Currently it is inactive. 
     * <p>
     */
    protected void stopService() throws Exception {
    }
    
    /**
     * Finds the section of the given publication whose URL matches the given
     * hostname.<p>
     *
     * @param pPublication the publication to look in
     * @param pHostname the hostname for the current request
     *
     * @return the matching section, or null if pHostname starts with "/" or
     *         matches no section of the publication
     */
    public Section calculateSectionForHostName(Publication pPublication,String pHostname) {
        if (pHostname == null) {
            throw new NullPointerException("pHostname==null");
        }
        if(pPublication == null) {
            throw new NullPointerException("pPublication==null");
        }
        // A path-like value is not treated as a host name and yields null without a lookup.
        if (pHostname.startsWith("/")) {
            return null;
        }
        try {
            Section section = getObjectLoader()
                .getSectionByUrl("http://" + pHostname, pPublication.getId()); 
            // A section owned by a different publication is refused even though the loader
            // returned it.
            if (section.getOwnerPublicationId() != pPublication.getId()) {
                return null;
            }
            if (mLogger.isInfoEnabled()) {
                mLogger.info(pHostname + " matched section " + section.getId());
            }
            return section;
        }
        catch (NoSuchObjectException e) {
            // No match is only logged and falls through to the null return, so callers never see
            // the exception.
            if (mLogger.isInfoEnabled()) {
                mLogger.info(pHostname + " did not match any section ");
            }
        }
        return null;  
    }

    public Section getSection(int sectionId) {
        return getObjectLoader().getSection(sectionId);
    }

    public Type getType(Type.Category category, String name) {
        return getTypeManager().getType(category, name);
    }

    public Publication getPublication(String publicationName) {
        return getObjectLoader().getPublication(publicationName);
    }
    
    public Section getRootSectionForPublication(Publication pPublication) {
        return pPublication.getRootSection();
    }
    
    /**
     * Trace for root 1 and "/news/sport/x": "news" resolves to subsection 10, leaving "/sport/x";
     * "sport" resolves to 20, leaving "/x"; "x" matches neither a subsection of 20 nor an alias
     * for "/news/sport/x". The walk stops there and returns section 20 with remaining path "/x"
     * and no redirect. A path of "/" or "" has no tokens and returns the root section with the
     * path unchanged.
     */
    public SectionWrapper navigateSectionForPath(Section pRootSection,
                                                 String pPath) throws
            ServletException {
        if (pRootSection == null) {
            throw new NullPointerException("pRootSection==null");
        }
        if (pPath == null) {
            throw new NullPointerException("pPath==null");
        }

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Resolving path " + pPath);
        }
        int currentSectionId = pRootSection.getId();

        String currentPath;
        // The tokenizer skips empty segments, so repeated slashes cause no extra lookups.
        StringTokenizer pathElements = new StringTokenizer(pPath, "/");

        // Keep track of full path, for backtracking when we have to deal with
        // sectionalias (for URI's )
        String fullPath = "";
        boolean redirect = false;
        while (pathElements.hasMoreTokens()) {
            String segment = pathElements.nextToken();
            // The encoded segment is used for the lookups, while the remaining path is trimmed
            // using the raw segment, because pPath is still unencoded.
            currentPath = URIUtil.encode(segment);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Checking path element " + currentPath);
            }
            try {
                // fullPath accumulates every segment tried so far, including the current one,
                // because aliases are matched against the whole path from the root and not against
                // one segment.
                fullPath = fullPath + "/" + currentPath;
                int sectionId = resolveSectionByPath(currentSectionId,
                                                     currentPath);
                if (sectionId == -1) {
                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug("No section with path "
                                        + currentPath
                                        + " found. Checking section aliases.");
                    }
                    // Aliases are tried only when the subsection lookup returned exactly -1; any
                    // other result of 0 or less ends the walk without an alias check.
                    sectionId = resolveSectionByAlias(pRootSection
                            .getOwnerPublicationId(), fullPath);
                    if (sectionId > 0) {
                        if (mLogger.isDebugEnabled()) {
                            mLogger.debug("Found section " + sectionId
                                            + " for section aliases "
                                            + currentPath
                                            + ".");
                        }
                        // Once any segment resolves through an alias, redirect stays true for the
                        // rest of the walk.
                        redirect = true;
                    }
                }

                // Trims the matched segment, as written in the path, and the slashes before it from
                // the remaining path: "/news/x" or "//news/x" after segment "news" becomes "/x".
                if (sectionId > 0) {
                    currentSectionId = sectionId;
                    pPath = pPath.substring(pPath.indexOf(segment) + segment.length());
                }
                else
                    break;
            }

            catch (Exception e) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug(e);
                }
                // Any lookup failure is wrapped, and the message shows pPath as trimmed up to the
                // failing segment, not the path as passed in.
                throw new ServletException(
                                           "Failed to get section for path \""
                                           + pPath +
                                                   "\": "
                                                   + e,
                                           e);
            }
        }
        return new SectionWrapper(currentSectionId, pPath, redirect);
    }

    private int resolveSectionByPath(int pCurrentSectionId,
                                           String pCurrentPath) {
        // The caller treats a result of -1 from this lookup as no subsection and then tries
        // aliases.
        return getRelationLoader()
                .getSubSectionByDirectoryName(pCurrentSectionId,
                        pCurrentPath);

    }

    private int resolveSectionByAlias(int pPublicationId,
                                            String pPath) {
        try {
            // The path is percent-encoded and then relativized against "/" to drop the leading
            // slash, so "/news/x" is looked up as "news/x".
            return getObjectLoader().getSectionIdByURIAlias(pPublicationId , URI.create("/")
                .relativize(URI.create(org.apache.commons.httpclient.util.URIUtil.encodePath(pPath))));
        } catch (URIException e) {
            // An encoding failure is logged and reported as -1, the same as a missing alias, so
            // navigation stops at the current section instead of throwing.
            mLogger.warn(e.getMessage(), e);
        }
        return -1;

    }

    public boolean isPublished(PresentationArticle article) {
        // A null article gives false, and the short-circuit means the home section is checked only
        // once the article's state name is "published" and it is live.
        return (article != null) && 
               (article.getStateName().equals("published")) && 
               article.isLive() &&
               this.isPublished(article.getHomeSection()); 
    }

    public boolean isPublished(Section section) {
        // The published section state type is looked up by name on every call and compared with
        // the section's state id; the section must be non-null, since getState is called on it
        // directly.
        Type sectionStateType = 
            getType(Type.SectionStateType, "published");
        return section.getState() == sectionStateType.getId(); 
    }

    public boolean isTokenValid(IOObject pPool, String token) {
        return getObjectLoader().isTokenValid(pPool, token);
    }

    public Article getArticle(int articleId) {
        Article article = getObjectLoader().getArticle(articleId);
        // A staged article is replaced by its published variant, so callers receive published
        // content.
        return article.isStaged() ? article.getPublishedVariant() : article; 
    }
    
    public int getArticleIdByURL(String pRelativeURL, String pPublicationName) {
        try {
          Publication publication = getPublication(pPublicationName);
          Article article = getObjectLoader()
                              .getArticleByUrl(pRelativeURL, publication.getId());
          return article.getId();
        } catch (NoSuchObjectException e) {
          if (mLogger.isInfoEnabled())
            mLogger.info("Could not find article with " +
                "relative url: '"+pRelativeURL + "' in publication '"+
                pPublicationName+"'", e);
          return -1;
        }
      }

    public Pool getPool(int poolId, int pubId) {
        return getObjectLoader().getPool(poolId, pubId);
    }

    public boolean checkForAgreementsAbort(ServletRequest pServletRequest,
            ServletResponse pServletResponse,
            Section pLastSection) {
        // The agreement check and any abort of the response are left entirely to AgreementUtil.
        return AgreementUtil.checkForAgreementsAbort(pServletRequest,
                pServletResponse,pLastSection);
    }
}
