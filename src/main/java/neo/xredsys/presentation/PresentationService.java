/*
 * Receives I/O events asynchronously and expires or drops the cached presentation data for the
 * articles, sections, pools and lists they touch. accept filters incoming events by event type and
 * object type. handle routes each event by the object type of its key to the article, section,
 * pool or entity handler, and each of those branches on the event type. All handlers share the
 * injected managers and loaders, which must be set through the setters before startEventListener
 * runs. Pool expiry is usually paired with expireVirtualPool, so virtual sections fed by a source
 * section are refreshed too.
 */
package neo.xredsys.presentation;

import java.sql.SQLException;

import neo.xredsys.ArticleRelation;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOEvent;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Pool;
import neo.xredsys.api.ReferenceEntity;
import neo.xredsys.api.RelationLoader;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.api.TypeManager;
import neo.xredsys.api.VirtualSection;
import neo.xredsys.api.services.AsyncEventListenerService;
import neo.xredsys.content.article.ArticleManager;

import org.apache.commons.lang.Validate;

/**
 * Listens for article, section, pool and entity events and expires the
 * cached presentation objects affected by them.
 */
public class PresentationService extends AsyncEventListenerService
{
  /**
   * Collaborators injected through the setters; most handlers read them through the getters, and
   * startEventListener refuses to start while any of the checked ones is null.
   */
  private ApplicationPresentationPoolManager mPresentationPoolManager;
  private ArticlePresentationManager mArticlePresentationManager;
  private PresentationListManager mPresentationListManager;
  private PresentationSectionManager mPresentationSectionManager;
  private ObjectLoader mObjectLoader;
  private RelationLoader mRelationLoader;
  private TypeManager mTypeManager;

  public PresentationService()
  {
    super(false);
  }

  public PresentationListManager getPresentationListManager()
  {
    return mPresentationListManager;
  }

  public void setPresentationListManager(PresentationListManager pPresentationListManager)
  {
    mPresentationListManager = pPresentationListManager;
  }

  public void setPresentationSectionManager(PresentationSectionManager pPresentationSectionManager)
  {
    mPresentationSectionManager = pPresentationSectionManager;
  }

  public ApplicationPresentationPoolManager getPresentationPoolManager()
  {
    return mPresentationPoolManager;
  }

  public void setPresentationPoolManager(ApplicationPresentationPoolManager pPresentationPoolManager)
  {
    mPresentationPoolManager = pPresentationPoolManager;
  }

  public ArticlePresentationManager getArticlePresentationManager()
  {
    return mArticlePresentationManager;
  }

  public void setArticlePresentationManager(ArticlePresentationManager pArticlePresentationManager)
  {
    mArticlePresentationManager = pArticlePresentationManager;
  }

  public void setObjectLoader(ObjectLoader objectLoader)
  {
    mObjectLoader = objectLoader;
  }

  public ObjectLoader getObjectLoader()
  {
    return mObjectLoader;
  }

  public void setRelationLoader(RelationLoader relationLoader)
  {
    this.mRelationLoader = relationLoader;
  }

  public RelationLoader getRelationLoader()
  {
    return this.mRelationLoader;
  }

  public void setTypeManager(TypeManager typeManager)
  {
    this.mTypeManager = typeManager;
  }

  public TypeManager getTypeManager()
  {
    return this.mTypeManager;
  }

  /**
   * Each Validate.notNull throws IllegalArgumentException with its message when a collaborator is
   * missing, so the service fails at start rather than on the first event. The checks run in
   * order, so only the first missing collaborator is reported.
   */
  protected void startEventListener()
  {
    Validate.notNull(getRelationLoader(),
      "Relation Loader not set, will not start the '" + getClass().getName() + "' service");
    Validate.notNull(getTypeManager(),
      "Type Manager not set, will not start the '" + getClass().getName() + "' service");
    Validate.notNull(getObjectLoader(),
      "Object Loader not set, will not start the '" + getClass().getName() + "' service");
    Validate.notNull(getPresentationPoolManager(),
      "Presentation pool manager not set, will not start the '" + getClass().getName() + "' service");
    Validate.notNull(getArticlePresentationManager(),
      "Article presentation manager not set, will not start the '" + getClass().getName() + "' service");
    Validate.notNull(getPresentationListManager(),
      "Presentation list manager not set, will not start the '" + getClass().getName() + "' service");
    Validate.notNull(getCollector(),
      "Collector is null, will not start the '" + getClass().getName() + "' service");
    mLogger.info("PresentationService enabled");
  }

  protected void stopEventListener()
  {
    mLogger.info("PresentationService disabled");
  }

  /**
   * Dispatches on the object type of the event key; object types other than 1, 2, 3 and 5 fall
   * through and are ignored.
   */
  protected void handle(IOEvent pEvent)
  {
    if (mLogger.isDebugEnabled())
    {
      mLogger.debug("Handling event: " + pEvent);
    }

    if (pEvent.getObjectKey().getObjectType() == 1)
    {
      handleArticleEvent(pEvent);
    }
    else if (pEvent.getObjectKey().getObjectType() == 2)
    {
      handleSectionEvent(pEvent);
    }
    else if (pEvent.getObjectKey().getObjectType() == 3)
    {
      handlePoolEvent(pEvent);
    }
    else if (pEvent.getObjectKey().getObjectType() == 5)
    {
      handleEntityEvent(pEvent);
    }
  }

  /**
   * Type 4 re-evaluates the article and its pools, type 2 drops the article from the presentation
   * cache, type 3 runs the date checks in articleObjectModified, and any other type expires every
   * article listed in the event's object keys.
   */
  void handleArticleEvent(IOEvent pEvent)
  {
    if (pEvent.getType() == 4)
    {
      articleStateChanged(pEvent);
    }
    else if (pEvent.getType() == 2)
    {
      getArticlePresentationManager().drop(pEvent.getObjectKey().getObjectId());
    }
    else if (pEvent.getType() == 3)
    {
      articleObjectModified(pEvent);
    }
    else
    {
      // getObjectKeys may return null, which the loop condition treats like an empty array.
      IOHashKey hashKeys[] = pEvent.getObjectKeys();

      for (int i = 0; (hashKeys != null && i < hashKeys.length); i++)
      {
        getArticlePresentationManager().expireArticle(hashKeys[i].getObjectId());
      }
    }
  }

  /**
   * A SQLException while loading the event's object is logged and the event is otherwise skipped;
   * unlisted event types do nothing.
   */
  void handleSectionEvent(IOEvent pEvent)
  {
    try
    {
      switch (pEvent.getType())
      {
        case 1:
          // For a virtual section, its virtual source is expired instead of the new section
          // itself.
          Section s = (Section)pEvent.getObject();
          if (s instanceof VirtualSection)
          {
            virtualSectionCreated((VirtualSection)s);
          }
          else
          {
            sectionCreated(s);
          }
          break;
        case 3:
          Section sec = (Section)pEvent.getObject();
          expireSection(sec);
          break;
        case 4:
          if (mLogger.isDebugEnabled())
          {
            mLogger.debug("Section state changed: " + pEvent);
          }
          // Only the id from the event key is used, so a state change needs no object load.
          expireSection(pEvent.getObjectKey().getObjectId());
          break;
        case 101:
          if (mLogger.isDebugEnabled())
          {
            mLogger.debug("Section added to article: " + pEvent);
          }
          objectAddedTo(pEvent);
          break;
        case 102:
          if (mLogger.isDebugEnabled())
          {
            mLogger.debug("Section removed from article: " + pEvent);
          }
          objectRemovedFrom(pEvent);
          break;

        default:
          break;
      }
    }
    catch (SQLException sqle)
    {
      mLogger.error("Exception when getting object from event: ", sqle);
    }
  }

  /**
   * Type 2 drops the pool's presentation list and type 3 expires the pool. Types 101 and 102 act
   * only when the related object has type 1, the object type that handleArticleEvent casts to
   * Article.
   */
  void handlePoolEvent(IOEvent pEvent)
  {
    try
    {
      switch (pEvent.getType())
      {
        case 2:
          getPresentationListManager().drop(pEvent.getObjectKey().getObjectId());
          break;
        case 3:
          expirePool(pEvent);
          break;
        case 101:
          if (pEvent.getRelationObjectKey().getObjectType() == 1)
          {
            if (mLogger.isDebugEnabled())
            {
              mLogger.debug("Article added to pool: " + pEvent);
            }
            expirePool(pEvent);
          }
          break;
        case 102:
          if (mLogger.isDebugEnabled())
          {
            mLogger.debug("Will now test objecte removed from pool");
          }
          if (pEvent.getRelationObjectKey().getObjectType() == 1)
          {
            // On removal the pool is expired only if its cached presentation pool still lists the
            // removed article; if no pool is cached for the section, nothing is expired.
            PresentationPool pp = getPresentationPoolManager().getPoolFromCache(((Pool)pEvent.getObject()).getSectionId());
            if (pp != null)
            {
              if (pp.inPool(pEvent.getRelationObjectKey().getObjectId()))
              {
                expirePool(pEvent);
              }
            }
          }
          break;
      }
    }
    catch (SQLException sqle)
    {
      mLogger.error("Exception when getting object from event: ", sqle);
    }
  }

  /**
   * Types 3 and 4 expire every article that refers to the entity, and types 101 and 102 expire the
   * single related article; other types are ignored.
   */
  void handleEntityEvent(IOEvent pEvent)
  {
    switch (pEvent.getType())
    {
      case 3:
      case 4:
        handleEntityObjectEvent(pEvent);
        break;
      case 101:
      case 102:
        handleEntityRelationEvent(pEvent);
        break;
    }
  }

  private void handleEntityRelationEvent(IOEvent pEvent)
  {
    if (mLogger.isDebugEnabled())
    {
      mLogger.debug("Handles entity relation event " + pEvent + ". Will expire article with id="
        + pEvent.getRelationObjectKey().getObjectId());
    }
    // The relation key of the event identifies the article on the other side of the relation.
    expireArticle(pEvent.getRelationObjectKey().getObjectId());
  }

  private void handleEntityObjectEvent(IOEvent pEvent)
  {
    try
    {
      ReferenceEntity entity = (ReferenceEntity)pEvent.getObject();

      if (mLogger.isDebugEnabled())
      {
        StringBuffer message = new StringBuffer();
        message.append("Entity");
        message.append(" with id=");
        message.append(entity.getId());
        if (4 == pEvent.getType())
        {
          message.append(" changed state");
        }
        else if (3 == pEvent.getType())
        {
          message.append(" was modified");
        }
        else
        {
          message.append(" unknown[");
          message.append(pEvent.getType());
          message.append("]");
        }
        message.append(", publicationId=");
        message.append(entity.getOwnerPublicationId());
        mLogger.debug(message);
      }

      // Only references of the article reference type named "image" are followed here.
      IORelation[] relations = getReferringArticleRelations(entity);
      if (mLogger.isDebugEnabled())
      {
        mLogger.debug("There are '" + relations.length + "' articles related to image.");
      }
      for (int i = 0; i < relations.length; i++)
      {
        // The left end of each relation is the referring article.
        int articleId = relations[i].getLeft().getObjectId();
        if (mLogger.isDebugEnabled())
        {
          mLogger.debug("Expire article with id=" + articleId);
        }
        expireArticle(articleId);
      }
    }
    catch (SQLException pCaught)
    {
      mLogger.error("Exception when getting object from event: ", pCaught);
    }
  }

  IORelation[] getReferringArticleRelations(ReferenceEntity entity)
  {
    return getRelationLoader().getReferringArticleRelations(entity, getImageType());
  }

  Type getImageType()
  {
    return getTypeManager().getType(Type.ArticleReferenceType, "image");
  }

  void expireArticle(int articleId)
  {
    getArticlePresentationManager().expireArticle(articleId);
  }

  private void virtualSectionCreated(VirtualSection pSection)
  {
    expireSection(pSection.getVirtualSource()); // expire
  }

  private void sectionCreated(Section pSection)
  {
    expireSection(pSection.getId()); // expire
  }

  /**
   * A live article is expired together with every pool it belongs to and the virtual sections fed
   * by those pools' sections. A non-live article is dropped, and only the cached pools of its
   * sections that still list it are expired; pools that do not list it are left alone. In both
   * cases the source article of each reverse relation is expired too. A failed load or an event
   * object that is not an Article is logged as a warning, with the stack trace only at debug
   * level.
   */
  private void articleStateChanged(IOEvent pEvent)
  {
    try
    {
      Article article = (Article)pEvent.getObject();
      if (article.isLive())
      {
        if (mLogger.isDebugEnabled())
        {
          mLogger.debug("Article(" + article.getId()
            + ") state is change to published. Will expire article and all Pools article is added to.");
        }
        getArticlePresentationManager().expireArticle(article.getId());
        Pool[] pools = article.getPools();

        for (int i = 0; i < pools.length; i++)
        {
          getPresentationPoolManager().expirePool(pools[i].getSectionId());
          // This overload takes a section id and loads the section first; the non-live branch
          // below passes the Section directly.
          expireVirtualPool(pools[i].getSectionId());
        }
      }
      else
      {
        if (mLogger.isDebugEnabled())
        {
          mLogger.debug("Article(" + article.getId()
            + ") state is change to not published. "
            + "Will drop article and expire all PresentationPools article is added to.");
        }

        getArticlePresentationManager().drop(article.getId());
        Section[] sections = article.getSections();

        for (int i = 0; i < sections.length; i++)
        {
          PresentationPool pp = getPresentationPoolManager().getPoolFromCache(sections[i].getId());
          if (pp != null)
          {
            if (pp.inPool(article.getId()))
            {
              getPresentationPoolManager().expirePool(sections[i].getId());
              expireVirtualPool(sections[i]);
            }
          }
        }
      }

      // expiring relations
      ArticleRelation pair[]
        = ArticleManager.getArticleManager().getReverseArticleRelations(article.getId());
      // Reverse relations come from the ArticleManager singleton rather than from the injected
      // loaders.
      for (int j = 0; j < pair.length; j++)
      {
        getArticlePresentationManager().expireArticle(pair[j].getSourceID());
      }
    }
    catch (SQLException sqle)
    {
      mLogger.warn("Exception when getting object from event:" + sqle
        + " For more information turn on debug.");
      mLogger.debug("Stacktrace: ", sqle);
    }
    catch (ClassCastException cce)
    {
      mLogger.warn("Error when casting object in event to article."
        + " For more information turn on debug.");
      mLogger.debug("Stacktrace: ", cce);
    }
  }

  /**
   * The article is expired before the date checks. Then each cached pool of its sections is
   * expired only where pool membership disagrees with the article's activate or expire date
   * relative to now. Example: a cached pool still lists the article and the expire date has
   * passed, so that pool is expired. Likewise, an unlisted article whose activate date has passed
   * also expires the pool. A date equal to the current millisecond matches neither branch.
   */
  private void articleObjectModified(IOEvent pEvent)
  {
    try
    {
      Article article = (Article)pEvent.getObject();
      Section[] sections;
      getArticlePresentationManager().expireArticle(article.getId());

      // Sections are fetched only when a date is set; without either date only the article itself
      // is expired.
      if (article.getActivateDate() != null)
      {
        sections = article.getSections();
        for (int i = 0; i < sections.length; i++)
        {
          PresentationPool pp = getPresentationPoolManager().getPoolFromCache(sections[i].getId());
          if (pp != null)
          {
            // Mismatch cases: listed although activation lies in the future, or unlisted although
            // activation has passed.
            if ((pp.inPool(article.getId()))
              && article.getActivateDate().getTime() > System.currentTimeMillis())
            {
              // article in pool with activate date in the future
              getPresentationPoolManager().expirePool(sections[i].getId());
              expireVirtualPool(sections[i]);
            }
            else if (!pp.inPool(article.getId())
              && article.getActivateDate().getTime() < System.currentTimeMillis())
            {
              // article not in pool with activate date in the past
              getPresentationPoolManager().expirePool(sections[i].getId());
              expireVirtualPool(sections[i]);
            }
          }
        }
      }

      if (article.getExpireDate() != null)
      {
        sections = article.getSections();
        for (int i = 0; i < sections.length; i++)
        {
          PresentationPool pp = getPresentationPoolManager().getPoolFromCache(sections[i].getId());
          if (pp != null)
          {
            // Mismatch cases: listed although the expire date has passed, or unlisted although it
            // still lies in the future.
            if ((pp.inPool(article.getId()))
              && article.getExpireDate().getTime() < System.currentTimeMillis())
            {
              // article in pool with expire date in the past
              getPresentationPoolManager().expirePool(sections[i].getId());
              expireVirtualPool(sections[i]);
            }
            else if (!pp.inPool(article.getId())
              && article.getExpireDate().getTime() > System.currentTimeMillis())
            {
              // article not in pool with expire date in the future
              getPresentationPoolManager().expirePool(sections[i].getId());
              expireVirtualPool(sections[i]);
            }
          }
        }
      }
    }
    catch (SQLException sqle)
    {
      mLogger.warn("Exception when getting object from event:" + sqle
        + " For more information turn on debug.");
      mLogger.debug("Stacktrace: ", sqle);
    }
    catch (ClassCastException cce)
    {
      mLogger.warn("Error when casting object in event to article."
        + " For more information turn on debug.");
      mLogger.debug("Stacktrace: ", cce);
    }
  }

  /**
   * Only section events act: an article on the other side is expired, and when the other side is
   * also a section both sections are expired.
   */
  private void objectAddedTo(IOEvent pEvent)
    throws SQLException
  {
    if (pEvent.getObjectKey().getObjectType() == 2)
    {
      if (pEvent.getRelationObjectKey().getObjectType() == 1)
      { // section added to ARTICLE
        getArticlePresentationManager().expireArticle(pEvent.getRelationObjectKey().getObjectId());
      }
      else if (pEvent.getRelationObjectKey().getObjectType() == 2)
      { // VS added to RS
        expireSection(pEvent.getRelationObjectKey().getObjectId());
        expireSection(pEvent.getObjectKey().getObjectId());
      }
    }
  }

  /**
   * The id comes from the event object: a Pool yields its section id and also has its list
   * expired, and a Section yields its own id. For any other object the id stays -1, and that value
   * is still passed on.
   */
  private void expirePool(IOEvent pEvent)
    throws SQLException
  {
    IOObject o = pEvent.getObject();
    int id = -1;
    if (o instanceof Pool)
    {
      Pool pool = ((Pool)o);
      id = pool.getSectionId();
      expireList(pool);
    }
    if (o instanceof Section)
    {
      id = ((Section)o).getId();
    }
    if (mLogger.isDebugEnabled())
    {
      mLogger.debug("Expire pool: " + pEvent);
    }
    getPresentationPoolManager().expirePool(id);
    expireVirtualPool(id);
  }

  /**
   * Only pools whose type is named "list" are expired in the list manager, keyed by the pool's own
   * id rather than its section id.
   */
  private void expireList(Pool pPool)
  {
    if (pPool.getType().getName().equals("list"))
    {
      getPresentationListManager().expirePool(pPool.getId());
    }
  }

  /**
   * A section id that does not resolve is ignored, because NoSuchObjectException is swallowed.
   */
  private void expireVirtualPool(int pSectionId)
  {
    try
    {
      Section s = getObjectLoader().getSection(pSectionId);
      expireVirtualPool(s);
    }
    catch (NoSuchObjectException e)
    {
    }

  }

  /**
   * A section that is not a virtual source has nothing to refresh. For a source section, the
   * presentation pool of every virtual section the relation loader links to it is expired.
   */
  private void expireVirtualPool(Section pSection)
  {
    if (pSection.isVirtualSource())
    {
      RelationLoader rl = getRelationLoader();
      IOHashKey[] sections = rl.getVirtualSectionsForSource(pSection.getHashKey());
      for (IOHashKey s : sections)
      {
        getPresentationPoolManager().expirePool(s.getObjectId());
      }
    }
  }

  /**
   * Same rules as objectAddedTo, applied when a relation is removed.
   */
  private void objectRemovedFrom(IOEvent pEvent)
  {
    if (pEvent.getObjectKey().getObjectType() == 2)
    {
      if (pEvent.getRelationObjectKey().getObjectType() == 1)
      { // section removed from ARTICLE
        getArticlePresentationManager().expireArticle(pEvent.getRelationObjectKey().getObjectId());
      }
      else if (pEvent.getRelationObjectKey().getObjectType() == 2)
      { // VS removed from RS
        expireSection(pEvent.getRelationObjectKey().getObjectId());
        expireSection(pEvent.getObjectKey().getObjectId());
      }
    }
  }

  private void expireSection(Section pSection)
  {
    expireSection(pSection.getId());
  }

  private void expireSection(int pSectionId)
  {
    mPresentationSectionManager.expireSection(pSectionId);
  }

  /**
   * Accepts any event whose type is neither 1 nor 201 to 204 when its key has object type 1, 2 or
   * 3. For object type 5, only event types 3, 4, 101 and 102 are accepted. Example: a type 3 event
   * on object type 5 fails the first block's object type test, then matches the second block and
   * is accepted. A type 201 event on object type 1 fails both blocks and is rejected. Null events
   * and null keys are rejected.
   */
  protected boolean accept(IOEvent pEvent)
  {
    if (mLogger.isDebugEnabled())
    {
      mLogger.debug("Event: " + pEvent);
    }

    if (pEvent == null)
    {
      return false;
    }

    if (pEvent.getType() != 1)
    {
      if (pEvent.getType() != 201
        && pEvent.getType() != 202
        && pEvent.getType() != 203
        && pEvent.getType() != 204)
      {
        if (pEvent.getObjectKey() != null)
        {
          if ((pEvent.getObjectKey().getObjectType() == 1)
            || (pEvent.getObjectKey().getObjectType() == 2)
            || (pEvent.getObjectKey().getObjectType() == 3))
          {
            return true;
          }
        }
      }
    }

    if (pEvent.getObjectKey() != null)
    {
      if (pEvent.getObjectKey().getObjectType() == 5)
      {
        if (pEvent.getType() == 4
          || pEvent.getType() == 3)
        {
          return true;
        }
        if (pEvent.getType() == 101
          || pEvent.getType() == 102)
        {
          return true;
        }
      }
    }

    return false;
  }
}
