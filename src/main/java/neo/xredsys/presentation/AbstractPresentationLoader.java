/*
 * Implements PresentationLoader as a thin facade that forwards each lookup to a manager or
 * registry that subclasses supply through getters. doStartService checks all of these
 * collaborators up front. Article lookups narrow down to the article presentation manager, pools
 * to the pool manager, and tags to the tagging registry. Failures in the list and tag lookups are
 * logged and turned into null or empty results instead of being thrown.
 */
package neo.xredsys.presentation;

import com.drasatia.classification.ClassificationException;
import com.drasatia.classification.Tag;
import com.drasatia.classification.TagRelation;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import neo.xredsys.api.Article;
import neo.xredsys.api.LatestArticlesQuery;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.PersistentStoreException;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public abstract class AbstractPresentationLoader
    implements PresentationLoader {

  protected final Logger mLogger = Logger.getLogger(getClass());

  /**
   * Fails fast: Validate.notNull throws IllegalArgumentException with the given message for the
   * first getter that returns null.
   */
  public void doStartService()
      throws Exception {
    Validate
        .notNull(getArticlePresentationManager(), "You may not have a null article presentation" +
                                                      " manager");
    Validate
        .notNull(getPresentationPoolManager(), "You may not have a null pool presentation manager");
    Validate.notNull(getPresentationSectionManager(),
                     "You may not have a null section presentation" + " manager");
    Validate.notNull(getURIResolver(), "You may not have a null URIResolver");
    Validate.notNull(getListManagerFacade(), "You may not have a null ListManagerFacade");
    Validate.notNull(getTaggingRegistry(), "You may not have a null TaggingRegistry");
    Validate.notNull(getOccurrenceHelper(), "You may not have a null OccurrenceHelper");
    Validate.notNull(getObjectLoader(), "You may not have a null ObjectLoader");
    Validate.notNull(getUserPresentationManager(),
                     "You may not have a null UserPresentationManager");
    Validate.notNull(getTaggingRegistry(), "You may not have a null TaggingRegistry");
    Validate
        .notNull(getPresentationListManager(), "You may not have a null PresentationListManager");
  }


  @Override
  public final PresentationArticle getArticle(int articleId) {
    // An omitted publication id is passed as -1; the article presentation manager decides how to
    // resolve it.
    return getArticle(articleId, -1);
  }


  @Override
  public final PresentationArticle getArticle(int pArticleId, boolean pStale) {
    // The same -1 publication id as above, with the caller's staleness flag passed through.
    return getArticle(pArticleId, -1, pStale);
  }


  @Override
  public final PresentationArticle getArticle(int articleId, int publicationId) {
    return getArticlePresentationManager().getArticle(articleId, publicationId);
  }


  @Override
  public final PresentationArticle getArticle(int articleId, int publicationId, boolean stale) {
    return getArticlePresentationManager().getArticle(articleId, publicationId, stale);
  }


  @Override
  public final boolean isArticleLive(int pArticleId, int pPublicationId) {
    return getArticlePresentationManager().isLive(pArticleId, pPublicationId);
  }


  @Override
  public final PresentationArticle getArticle(int articleId, Publication publication) {
    // Uses only the publication's id; a null publication throws NullPointerException.
    return getArticle(articleId, publication.getId());
  }


  @Override
  public final PresentationArticle getArticle(Article article) {
    // Resolves the article in the publication that owns it.
    return getArticle(article.getId(), article.getOwnerPublicationId());
  }


  @Override
  public final PresentationArticle getArticle(Article article, int publicationId) {
    return getArticle(article.getId(), publicationId);
  }


  @Override
  public final Article getArticle(PresentationArticle article) {
    // Converts a presentation article back to the API Article through the object loader, keyed by
    // article id and publication id.
    return getObjectLoader().getArticle(article.getArticleId(), article.getPublicationId());
  }


  @Override
  public final PresentationPool getPool(Pool pool) {
    // Preview pools are looked up by their own id and owner publication; any other pool resolves
    // to the active pool of its section.
    if (pool.isPreviewPool()) {
      return getPool(pool.getId(), pool.getOwnerPublicationId());
    } else {
      return getPool(pool.getSectionId());
    }
  }


  @Override
  public final PresentationPool getPool(int pSectionId) {
    return getPresentationPoolManager().getActivePool(pSectionId);
  }


  @Override
  public final PresentationPool getPool(int pSectionId, boolean pAllowStale) {
    return getPresentationPoolManager().getActivePool(pSectionId, pAllowStale);
  }


  @Override
  public final PresentationPool getPool(int pPoolId, int pPublicationId) {
    return getPresentationPoolManager().getPool(pPoolId, pPublicationId);
  }


  @Override
  public final PresentationPool getPool(int pSectionId, int pPoolId, int pPublicationId) {
    // The section id does not take part in the lookup; pool id and publication id alone select the
    // pool.
    return getPresentationPoolManager().getPool(pPoolId, pPublicationId);
  }


  @Override
  public final PresentationPool getPool(Section section) {
    return getPool(section.getId());
  }


  @Override
  public final PresentationPool getActivePool(int pSectionId) {
    return getPresentationPoolManager().getActivePool(pSectionId);
  }


  @Override
  public final PresentationSection getPresentationSection(int pSectionId) {
    return getPresentationSectionManager().getPresentationSection(pSectionId);
  }


  @Override
  public final PresentationList getList(int pListID, int pPublicationID) {
    // Only the list id is passed on; the publication id does not take part in the lookup.
    return getPresentationListManager().getPresentationList(pListID);
  }


  @Override
  public final List getLatestArticles(LatestArticlesQuery query) {
    // Returns null if the store fails or the query is rejected with IllegalArgumentException; any
    // other exception propagates.
    List articles = null;
    try {
      final long start = System.currentTimeMillis();
      articles = getListManagerFacade().getArticles(query);
      final long end = System.currentTimeMillis();
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("Used " + (end - start) + "ms to get list.");
      }
    } catch (PersistentStoreException pPse) {
      mLogger.error("trying to getLatestArticles", pPse);
    } catch (IllegalArgumentException pIae) {
      mLogger.error("trying to getLatestArticles", pIae);
    }
    return articles;
  }

  /**
   * Returns the user with id <code>pUserId</code>. Note that this method returns an instance of
   * {@link PresentationUser}.
   */
  @Override
  public final PresentationUser getUser(int pUserId) {
    return getUserPresentationManager().getPresentationUser(pUserId);
  }


  @Override
  public final PresentationTag getTag(URI pTagIdentifier) {
    // A null identifier throws IllegalArgumentException, while an unknown tag and a registry
    // failure both return null.
    Validate.notNull(pTagIdentifier, "TagIdentifier may not be null");
    try {
      Tag tag = getTaggingRegistry().getTag(pTagIdentifier);
      if (tag == null) {
        return (null);
      }
      return (new PresentationTagImpl(tag));
    } catch (ClassificationException pCe) {
      mLogger.error("Unable to load tag for identifier: " + pTagIdentifier, pCe);
      return (null);
    }
  }

  /**
   * Return a list of <code>PresentationTag</code>s assigned to the supplied
   * <code>article</code>.
   *
   * @param pArticle an article.
   * @return a list of tags assigned to <code>article</code>.
   */
  @Override
  public final List<PresentationTag> getTagsForArticle(Article pArticle) {
    Validate.notNull(pArticle, "Article may not be null");
    try {
      // Tags are looked up by the article's hash key converted to a URI.
      List<TagRelation> tags = getTaggingRegistry().getTagsForContent(pArticle.getHashKey().toURI());
      // Presized to the relation count, because each relation maps to exactly one presentation
      // tag.
      List<PresentationTag> presentationTags = new ArrayList<PresentationTag>(tags.size());
      for (TagRelation tagRelation : tags) {
        presentationTags.add(new PresentationTagImpl(tagRelation));
      }
      // The result is unmodifiable. A lookup failure returns an empty list and logs the cause.
      return (Collections.unmodifiableList(presentationTags));
    } catch (ClassificationException pCe) {
      mLogger.error("Unable to load tags for article with id=" + pArticle.getId(), pCe);
      return (Collections.emptyList());
    }
  }

  /**
   * Supplied by subclasses; doStartService checks it, and getArticle(PresentationArticle) depends
   * on it.
   */
  abstract protected ObjectLoader getObjectLoader();
}
