/*
 * Starts the request bus through the inherited RequestBusBootstrapper and then places one
 * PresentationLoader in the servlet context under com.drasatia.presentation.PresentationLoader.
 * That shared loader keeps no presentation state of its own. Each of its methods looks up the
 * loader bound to the calling thread by ThreadLocalPresentationLoader, passes the same arguments
 * through and returns that loader's result unchanged. A single context-wide instance can therefore
 * serve every request thread, provided a loader is bound on the thread that calls it. The
 * application bus configuration root is read from the ServerConfig registered on the global bus.
 */
package com.drasatia.presentation.servlet;

import com.drasatia.classification.TaggingRegistry;
import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.presentation.uriresolver.URIResolver;
import com.drasatia.schedule.OccurrenceHelper;
import com.drasatia.servlet.RequestBusBootstrapper;

import java.net.URI;
import java.util.List;

import javax.servlet.ServletContextEvent;

import neo.nursery.BusException;
import neo.nursery.GlobalBus;
import neo.nursery.Log4j;
import neo.xredsys.api.Article;
import neo.xredsys.api.LatestArticlesQuery;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.config.ServerConfig;
import neo.xredsys.presentation.ArticlePresentationManager;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationList;
import neo.xredsys.presentation.PresentationListManager;
import neo.xredsys.presentation.PresentationLoader;
import neo.xredsys.presentation.PresentationPool;
import neo.xredsys.presentation.PresentationPoolManager;
import neo.xredsys.presentation.PresentationSection;
import neo.xredsys.presentation.PresentationSectionManager;
import neo.xredsys.presentation.PresentationTag;
import neo.xredsys.presentation.PresentationUser;
import neo.xredsys.presentation.UserPresentationManager;
import neo.xredsys.presentation.list.ListManagerFacade;

import org.apache.log4j.Logger;

public class PresentationBootstrapper extends RequestBusBootstrapper {
  /**
   * Named after the runtime class through getClass(), so a subclass logs under its own name. It is
   * protected so subclasses can use it.
   */
  protected final Logger mLogger = Logger.getLogger(getClass());

  @Override
  public void contextInitialized(ServletContextEvent pEvent) {
    // Runs before the parent's context initialization and before the loader attribute is
    // published, so logging is set up by the time those steps run.
    Log4j.initialize();
    super.contextInitialized(pEvent);
    // Set only after super.contextInitialized returns. The value is one delegating instance
    // created here, and every caller of the attribute shares it; it is not a per-request loader.
    pEvent.getServletContext().setAttribute(
        "com.drasatia.presentation.PresentationLoader",
        new DelegatingPresentationLoader());
  }

  /**
   * Looks up the object at /ServerConfig on the global bus and returns its application bus
   * configuration root. When the lookup throws BusException, the error is logged and null is
   * returned, so callers must cope with a null root.
   */
  protected String getApplicationBusConfigurationRoot() {
    try {
      // The cast assumes the object bound at /ServerConfig is a ServerConfig. Only BusException is
      // caught here, so a ClassCastException would propagate.
      ServerConfig serverConfig = (ServerConfig) GlobalBus.getGlobalBus()
          .lookup("/ServerConfig");
      return serverConfig.getApplicationBusConfigurationRoot();
    } catch (BusException e) {
      mLogger.error("Could not create ApplicationBus", e);
    }
    return null;
  }

  /**
   * Loader which delegates to the presentation loader created per request
   * during servlet processing.
   * 
   */
  class DelegatingPresentationLoader implements PresentationLoader {
    /**
     * Every override below follows one pattern: resolve the thread's loader at call time and
     * forward the arguments unchanged. This object holds nothing between calls, so each result
     * comes from the loader of whichever thread makes the call.
     */
    @Override
    public PresentationArticle getArticle(int articleId) {
      return getCurrentPresentationLoader().getArticle(articleId);
    }

    /**
     * Looked up on every call and never kept in a field. The context attribute outlives any single
     * request, and the bound loader can differ from one request thread to the next.
     */
    private PresentationLoader getCurrentPresentationLoader() {
      return ThreadLocalPresentationLoader.getPresentationLoader();
    }

    @Override
    public PresentationArticle getArticle(int pArticleId, boolean pStale) {
      // The stale flag is forwarded as given. Whether a stale article may come back is decided
      // entirely by the thread's loader.
      return getCurrentPresentationLoader().getArticle(pArticleId, pStale);
    }

    @Override
    public PresentationArticle getArticle(int articleId,
        int publicationId) {
      return getCurrentPresentationLoader().getArticle(articleId,
          publicationId);
    }

    @Override
    public PresentationArticle getArticle(int articleId,
        int publicationId, boolean stale) {
      return getCurrentPresentationLoader().getArticle(articleId,
          publicationId, stale);
    }

    @Override
    public boolean isArticleLive(int pArticleId, int pPublicationId) {
      return getCurrentPresentationLoader().isArticleLive(pArticleId,
          pPublicationId);
    }

    @Override
    public PresentationArticle getArticle(int articleId,
        Publication publication) {
      return getCurrentPresentationLoader().getArticle(articleId,
          publication);
    }

    @Override
    public PresentationArticle getArticle(Article article) {
      return getCurrentPresentationLoader().getArticle(article);
    }

    @Override
    public PresentationArticle getArticle(Article article,
        int publicationId) {
      return getCurrentPresentationLoader().getArticle(article,
          publicationId);
    }

    /**
     * Maps in the opposite direction from the other getArticle overloads: it turns a presentation
     * article back into its API Article.
     */
    @Override
    public Article getArticle(PresentationArticle article) {
      return getCurrentPresentationLoader().getArticle(article);
    }

    @Override
    public PresentationPool getPool(Pool pool) {
      return getCurrentPresentationLoader().getPool(pool);
    }

    @Override
    public PresentationPool getPool(int pSectionId) {
      return getCurrentPresentationLoader().getPool(pSectionId);
    }

    @Override
    public PresentationPool getPool(int pSectionId, boolean pAllowStale) {
      return getCurrentPresentationLoader().getPool(pSectionId,
          pAllowStale);
    }

    @Override
    public PresentationPool getPool(int pPoolId, int pPublicationId) {
      return getCurrentPresentationLoader().getPool(pPoolId,
          pPublicationId);
    }

    @Override
    public PresentationPool getPool(int pSectionId, int pPoolId,
        int pPublicationId) {
      return getCurrentPresentationLoader().getPool(pSectionId,
          pPoolId, pPublicationId);
    }

    @Override
    public PresentationPool getPool(Section section) {
      return getCurrentPresentationLoader().getPool(section);
    }

    @Override
    public PresentationPool getActivePool(int pSectionId) {
      return getCurrentPresentationLoader().getActivePool(pSectionId);
    }

    @Override
    public PresentationSection getPresentationSection(int pSectionId) {
      return getCurrentPresentationLoader().getPresentationSection(
          pSectionId);
    }

    @Override
    public PresentationList getList(int pListID, int pPublicationID) {
      return getCurrentPresentationLoader().getList(pListID,
          pPublicationID);
    }

    /**
     * The raw List from the thread's loader is returned as is; nothing is copied or filtered here.
     */
    @Override
    public List getLatestArticles(LatestArticlesQuery query) {
      return getCurrentPresentationLoader().getLatestArticles(query);
    }

    @Override
    public PresentationUser getUser(int pUserId) {
      return getCurrentPresentationLoader().getUser(pUserId);
    }

    @Override
    public PresentationTag getTag(URI pTagIdentifier) {
      return getCurrentPresentationLoader().getTag(pTagIdentifier);
    }

    @Override
    public List<PresentationTag> getTagsForArticle(Article pArticle) {
      return getCurrentPresentationLoader().getTagsForArticle(pArticle);
    }

    @Override
    public ArticlePresentationManager getArticlePresentationManager() {
      // The manager getters delegate too, so each request thread receives the managers of its own
      // bound loader rather than ones captured at startup.
      return getCurrentPresentationLoader()
          .getArticlePresentationManager();
    }

    @Override
    public PresentationPoolManager getPresentationPoolManager() {
      return getCurrentPresentationLoader()
          .getPresentationPoolManager();
    }

    @Override
    public PresentationSectionManager getPresentationSectionManager() {
      return getCurrentPresentationLoader()
          .getPresentationSectionManager();
    }

    @Override
    public PresentationListManager getPresentationListManager() {
      return getCurrentPresentationLoader()
          .getPresentationListManager();
    }

    @Override
    public UserPresentationManager getUserPresentationManager() {
      return getCurrentPresentationLoader()
          .getUserPresentationManager();
    }

    @Override
    public URIResolver getURIResolver() {
      return getCurrentPresentationLoader().getURIResolver();
    }

    @Override
    public ListManagerFacade getListManagerFacade() {
      return getCurrentPresentationLoader().getListManagerFacade();
    }

    @Override
    public TaggingRegistry getTaggingRegistry() {
      return getCurrentPresentationLoader().getTaggingRegistry();
    }

    @Override
    public OccurrenceHelper getOccurrenceHelper() {
      return getCurrentPresentationLoader().getOccurrenceHelper();
    }
  }

}
