/*
 * Central lookup the presentation layer uses to obtain presentation views of articles, pools,
 * sections, lists, users and tags, and to reach the managers and helpers behind them. Articles can
 * be requested by id, by id with a publication, or from an Article, with optional staleness flags.
 * Pools can be requested by section, by id or through an active-pool lookup.
 */
package neo.xredsys.presentation;

import com.drasatia.classification.TaggingRegistry;
import com.drasatia.presentation.uriresolver.URIResolver;
import com.drasatia.schedule.OccurrenceHelper;

import java.net.URI;
import java.util.List;

import neo.xredsys.api.Article;
import neo.xredsys.api.LatestArticlesQuery;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.presentation.list.ListManagerFacade;

public interface PresentationLoader {
    public PresentationArticle getArticle(int pArticleId);
    public PresentationArticle getArticle(int pArticleId, boolean pStale);
    /**
     * PresentationListImpl and PresentationListTeaser load articles through this overload, passing
     * the publication the article is viewed under.
     */
    public PresentationArticle getArticle(int pArticleId, int pPublicationId);
    public PresentationArticle getArticle(int pArticleId, int pPublicationId, boolean pStale);
    public boolean isArticleLive(int pArticleId, int pPublicationId);
    public PresentationArticle getArticle(int pArticleId, Publication pPublication);
    public PresentationArticle getArticle(Article pArticle);
    public PresentationArticle getArticle(Article pArticle, int pPublicationId);
    /**
     * Reverse direction: returns the Article behind a presentation view.
     */
    public Article getArticle(PresentationArticle pPresentationArticle);
    public PresentationPool getPool(Pool pPool);
    public PresentationPool getPool(int pSectionId);
    public PresentationPool getPool(int pSectionId, boolean pAllowStale);
    public PresentationPool getPool(int pPoolId, int pPublicationId);
    @Deprecated
    public PresentationPool getPool(int pSectionId, int pPoolId, int pPublicationId);
    public PresentationPool getPool(Section pSection);
    public PresentationPool getActivePool(int pSectionId);
    public PresentationSection getPresentationSection(int pSectionId);
    /**
     * PresentationListTeaser calls this on every access to its list, with the object id taken from
     * the teaser's list URI.
     */
    public PresentationList getList(int pListId, int pPublicationId);
    /**
     * Raw List; the element type is not declared.
     */
    public List getLatestArticles(LatestArticlesQuery clause);
    public PresentationUser getUser(int pUserId);
    public PresentationTag getTag(URI pTagUri);
    public List<PresentationTag> getTagsForArticle(Article pArticle);
    public ArticlePresentationManager getArticlePresentationManager();
    public PresentationPoolManager getPresentationPoolManager();
    public PresentationSectionManager getPresentationSectionManager();
    public PresentationListManager getPresentationListManager();
    public UserPresentationManager getUserPresentationManager();
    public URIResolver getURIResolver();
    public ListManagerFacade getListManagerFacade();
    public TaggingRegistry getTaggingRegistry();
    public OccurrenceHelper getOccurrenceHelper();
}
