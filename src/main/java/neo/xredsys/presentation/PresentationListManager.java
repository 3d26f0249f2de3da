/*
 * Caches PresentationList views keyed by list pool id and builds them on demand from pools read
 * through the ObjectLoader. A miss creates a PresentationListImpl for a ListPool, or caches a
 * placeholder empty list when no pool exists for the id. A pool of another kind gets nothing
 * cached, so getPresentationList returns null for it. Collaborators are injected through setters
 * and checked in doStartService, which also registers this manager as the updater's callback;
 * refresh, inherited from PresentationManager, rebuilds an entry through createPresentationObject.
 */
package neo.xredsys.presentation;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import neo.util.cache.Cache;
import neo.xredsys.api.ListPool;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Pool;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

public class PresentationListManager extends PresentationManager {
    private final Logger LOGGER = Logger.getLogger(getClass());

    private Cache<Integer, PresentationList> mCache;
    private ObjectLoader mObjectLoader;
    private PresentationLoader mPresentationLoader;
    private ArticlePresentationManager mArticlePresentationManager;
    private UpdatePresentationObject mUpdater;

    /**
     * Placeholder for missing pools: id -1, no articles, and getPresentationArticle returns null
     * instead of throwing.
     */
    private static final PresentationList EMPTY_LIST = new PresentationList() {
        @Override
        public int getId() {
            return -1;
        }

        @Override
        public String getName() {
            return "undefined-list";
        }

        @Override
        public Date getCreationDate() {
            return null;
        }

        @Override
        public Date getLastModifiedDate() {
            return null;
        }

        @Override
        public List<PresentationArticle> getPresentationArticles() {
            return Collections.emptyList();
        }

        @Override
        public PresentationArticle getPresentationArticle(int pIndex) {
            return null;
        }

        @Override
        public Iterator<PresentationArticle> iterator() {
            return getPresentationArticles().iterator();
        }
    };

    /**
     * Call after the setters; setUpdater must also have been called, since setCallback is invoked
     * on the updater here.
     */
    public void doStartService() {
        Validate.notNull(mCache, "Cache may not be null");
        Validate.notNull(mObjectLoader, "Object loader may not be null");
        Validate.notNull(mArticlePresentationManager, "ArticlePresentationManager may not be null");

        mUpdater.setCallback(this);
    }

    @Override
    protected void createPresentationObject(int pObjectId) {
        Pool pool = null;
        try {
            pool = mObjectLoader.getPool(pObjectId, -1);

        } catch(NoSuchObjectException e) {
            if(LOGGER.isDebugEnabled()) {
                LOGGER.debug("No such pool with id " + pObjectId);
            }

            // Caching the placeholder makes getPresentationList return EMPTY_LIST, not null, for
            // an id with no pool.
            mCache.addObject(pObjectId, EMPTY_LIST);
        }

        // A pool that is not a ListPool leaves the cache unchanged.
        if(pool != null && pool instanceof ListPool) {
            ListPool listPool = (ListPool)pool;

            PresentationList list = new PresentationListImpl(listPool,
                                                             mPresentationLoader,
                                                             mArticlePresentationManager);

            mCache.addObject(pObjectId, list);
        }
    }

    /**
     * Will get {@link PresentationList} instance with nothing more than the stored list id
     *
     * @param pObjectId
     * @return a {@link PresentationList} object
     */
    public PresentationList getPresentationList(int pObjectId) {
        // On a miss the entry is built and the cache read again; the result stays null when the
        // pool is not a ListPool.
        PresentationList presentationList = mCache.getObject(pObjectId);

        if(presentationList == null) {
            createPresentationObject(pObjectId);
            presentationList = mCache.getObject(pObjectId);
        }

        return presentationList;
    }

    /**
     * pType is ignored; lookup is by id alone.
     */
    public PresentationList getFromCache(String pType, int pObjectId) {
        return this.getPresentationList(pObjectId);
    }

    public void expirePool(int pPoolId) {
        // Only ids already in the cache are sent to the updater.
        if (getCache().hasObject(pPoolId)) {
            mUpdater.update(pPoolId, -1);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("updating pool with sectionId:" + pPoolId);
            }
        }
    }

    @Override
    protected Cache<Integer, PresentationList> getCache() {
        return this.mCache;
    }

    public void setCache(Cache<Integer, PresentationList> pCache) {
        this.mCache = pCache;
    }

    public void setObjectLoader(ObjectLoader pObjectLoader) {
        mObjectLoader = pObjectLoader;
    }

    public void setPresentationLoader(PresentationLoader pPresentationLoader) {
        mPresentationLoader = pPresentationLoader;
    }

    public PresentationLoader getPresentationLoader() {
        return mPresentationLoader;
    }

    public void setUpdater(UpdatePresentationObject pUpdater) {
        mUpdater = pUpdater;
    }

    public ArticlePresentationManager getArticlePresentationManager() {
        return mArticlePresentationManager;
    }

    public void setArticlePresentationManager(ArticlePresentationManager pArticlePresentationManager) {
        mArticlePresentationManager = pArticlePresentationManager;
    }

    /**
     * Expires the entry only if present, so the next getPresentationList builds it again.
     */
    public void drop(int pObjectId) {
        if(getCache().hasObject(pObjectId)) {
            getCache().expireObject(pObjectId);
        }
    }
}
