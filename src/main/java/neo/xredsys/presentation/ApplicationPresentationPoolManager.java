package neo.xredsys.presentation;

import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.util.Date;

import neo.util.Mutex;
import neo.util.cache.Cache;
import neo.xredsys.api.IndexPage;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Section;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Builds PresentationPool objects for sections and caches them by section id. The updater calls
 * back into refresh, which rebuilds a pool in the background.
 */
public class ApplicationPresentationPoolManager extends AbstractPresentationPoolManager implements UpdatePresentationObject.Callback
{
    /*  Logger */
    protected final Logger LOGGER = Logger.getLogger(getClass());
    
    private ObjectLoader mObjectLoader;
    
    /** Cache */
    private Cache<Integer, PresentationPool> mPresentationCache;
    
    private Mutex mMutex = new Mutex();
    
    private UpdatePresentationObject mUpdater;

    /** prefetch how many articles at start **/
    private int mPrefetchPresentationArticles = 50;

    /** number of loops to wait for that a pool is created or updated */
    private int mNumberOfLoops = 5;

    /** time between each loop */
    private int mSleepTimeLoops = 2000;
    
    /** The maximum time we will wait for an Event (in msec). */
    private int mMutexTimeout = 60000;
    
    /** PresentationLoader used to retrive other presentation objects */
    private PresentationLoader mPresentationLoader;
    
    public ApplicationPresentationPoolManager()
    {
    }

    public void setTimeout(int pTimeout)
    {
        mMutexTimeout = pTimeout;
    }

    public int getTimeout()
    {
        return mMutexTimeout;
    }

    public ObjectLoader getObjectLoader()
    {
        return mObjectLoader;
    }
    
    public void setObjectLoader(ObjectLoader pObjectLoader)
    {
        mObjectLoader = pObjectLoader;
    }

    @Override
    protected void startService() throws Exception
    {
        super.startService();
        
        // Fails service start early. A missing loader or updater would otherwise surface later as
        // a NullPointerException on the first request.
        Validate.notNull(getObjectLoader(), "ObjectLoader is not configured");
        Validate.notNull(getUpdater(), "UpdatePresentationObject is not configured");

        // This runs only after the updater has been validated as non-null. Registering this
        // manager lets the updater's refresh calls rebuild pools here.
        mUpdater.setCallback(this);
    }
    
    protected void stopService() throws Exception
    {
    }
    
    public void setPrefetchPresentationArticles(int newValue)
    {
        mPrefetchPresentationArticles = newValue;
    }
    
    public int getPrefetchPresentationArticles()
    {
        return mPrefetchPresentationArticles;
    }

    /**
     * Set component used for background refreshing of pools.
     */
    public void setUpdater(UpdatePresentationObject pUpdater)
    {
        mUpdater = pUpdater;
    }

    /**
     * Returns component used for background refreshing of pools.
     */
    public UpdatePresentationObject getUpdater()
    {
        return mUpdater;
    }

    /**
     * Throws NumberFormatException for non-numeric text. The updater must be set before this is
     * called.
     */
    public void setPostponeTime(String newValue)
    {
        getUpdater().setPostponeTime(Integer.parseInt(newValue));
    }
    
    public String getPostponeTime()
    {
        return String.valueOf(getUpdater().getPostponeTime());
    }
    
    /**
     * Gets the cache. May return null if cache is unused.
     */
    public Cache<Integer,PresentationPool> getCache()
    {
        return mPresentationCache;
    }

    /**
     * Sets the cache. Setting the cache to null
     * switches off caching.
     */
    public void setCache(Cache<Integer,PresentationPool> pCache)
    {
        mPresentationCache = pCache;
    }
    
    /**
     * Returns the pool with the specified section id from the cache or null if
     * the pool is not cached.
     *
     * @param sectionId the section id of the pool to retrieve from the cache.
     * @return the PresentationPool object with the specified section id if that
     *         object exists in the cache, null if that object <b>is not</b>
     *         in the cache.
     */
    public PresentationPool getPoolFromCache(int sectionId)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("getPoolFromCache: sectionId=" + sectionId);
        }

        // A null cache switches caching off, so every lookup misses.
        if (mPresentationCache == null)
        {
            return null;
        }
        else
        {
            return mPresentationCache.getObject(sectionId);
        }
    }
    
    @Override
    public PresentationPool getPool(int poolId, int publicationId)
    {
        return getPool(poolId, publicationId, null);
    }
    
    /**
     * Pools fetched by pool id are built on every call and never put into the cache. A null now is
     * passed through to PresentationPoolImpl.
     */
    public PresentationPool getPool(int poolId, int publicationId, Date now)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("getPool: poolId=" + poolId + " publicationId=" + publicationId + (now == null ? "" : " now:" + now));
        }
                
        // Retrieve the API pool.
        Pool apiPool = getObjectLoader().getPool(poolId, publicationId);
        
        // Create the PresentationPool object.
        return getPresentationPool((IndexPage) apiPool, now, publicationId);
    }
    
    @Override
    public PresentationPool getActivePool(int sectionId)
    {
        return getActivePool(sectionId, true);
    }
    
    @Override
    public PresentationPool getActivePool(int sectionId, boolean stale)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("getActivePool: sectionId=" + sectionId);
        }

        // When stale pools are not acceptable, this waits while the updater is rebuilding the
        // section. The wait is at most mNumberOfLoops passes of mSleepTimeLoops ms each, so 5 ×
        // 2000 = 10 s with the defaults. Interrupts are ignored and counted as a pass.
        if(!stale)
        {
            // if updating object, wait for
            synchronized(mUpdater)
            {
                for(int count=0;count < mNumberOfLoops && mUpdater.isUpdatingObject(sectionId);count++)
                {
                    try
                    {
                        mUpdater.wait(mSleepTimeLoops);
                    }
                    catch(InterruptedException e)
                    {}
                }
            }
        }

        // check cache for pool
        PresentationPool pool = getPoolFromCache(sectionId);
        if(pool != null)
        {
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Pool(" + sectionId + ") in cache");
            }
            return pool;
        }

        // get lock for section
        Integer key = sectionId;
        try
        {
            // The lock is per section, so only one thread builds a given section's pool. Other
            // threads block up to mMutexTimeout ms, which is 60000 by default.
            mMutex.aquire(key, mMutexTimeout);

            try
            {
                // This is checked again under the lock because another thread may have built and
                // cached the pool while this one waited.
                pool = getPoolFromCache(sectionId);
                if(pool != null)
                {
                    return pool;
                }

                createPresentationObject(sectionId);
            }
            finally
            {
                // free lock
                mMutex.release(key);
            }
        }
        catch(InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }

        // This is null if the lock wait was interrupted, the section has no active index page, or
        // there is no cache.
        return getPoolFromCache(sectionId);
    }
  
    
    /**
     * Builds the pool for the section's active index page and caches it under the section id.
     * Without an active index page nothing is cached. Without a cache the pool is built and
     * discarded.
     */
    protected void createPresentationObject(int sectionId)
    {
        Section apiSection = getObjectLoader().getSection(sectionId);
        IndexPage apiPool = apiSection.getActiveIndexPage();
        
        if (apiPool == null)
        {
            return;
        }

        // The section's owner publication id is used, not the caller's.
        PresentationPool pool = getPresentationPool(apiPool, apiSection.getOwnerPublicationId());

        if(mPresentationCache != null)
        {
            mPresentationCache.addObject(apiSection.getId(), pool);

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("adding a PresentationPool(sectionId=" + apiSection.getId() + " poolId=" + pool.getId() + ") onto the cache");
            }
        }
        else
        {
            LOGGER.error("There is not created any cache for the pools");
        }
    }
    
    private PresentationPool getPresentationPool(IndexPage apiPool, int pPublicationId)
    {
        return getPresentationPool(apiPool, null, pPublicationId);
    }

    /**
     * Creates a new {@link PresentationPool} from the given index page and
     * decorates it.
     *
     * @param apiPool
     *            the index page to present.
     * @param now
     *            the point in time to present the pool at, or null.
     * @param pPublicationId
     *            the publication id.
     * @return a decorated {@link PresentationPool}.
     */
    private PresentationPool getPresentationPool(IndexPage apiPool, Date now, int pPublicationId)
    {
        // debug
        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("creates a new PresentationPool from apiPool(" + apiPool.getId() + ")");
        }
        
        // Present the pool.
        PresentationLoader oldPresentationLoader = ThreadLocalPresentationLoader.setPresentationLoader(mPresentationLoader);
        try
        {
            return decorate(new PresentationPoolImpl(apiPool, now, pPublicationId, getPrefetchPresentationArticles()));
        }
        finally
        {
            ThreadLocalPresentationLoader.setPresentationLoader(oldPresentationLoader);
        }
    }
    
    /**
     * Only sections already cached are queued for a background rebuild. The cached pool keeps
     * being served until refresh adds the new one under the same section id.
     */
    public void expirePool(int sectionId)
    {
        if(mPresentationCache != null)
        {
            if(mPresentationCache.hasObject(sectionId))
            {
                // Queue up the request to be updated.
                mUpdater.update(sectionId, - 1);

                if (LOGGER.isDebugEnabled())
                {    
                    LOGGER.debug("updating pool with sectionId:" + sectionId);
                }
            }
        }
        else
        {
            LOGGER.error("PresentationPoolManager does not have a cache!");
        }
    }
    
    /**
     * Removes the pool at once, so the next getActivePool builds it synchronously.
     */
    public void drop(int sectionId)
    {
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Dropping pool to section " + sectionId + " from cache.");
        }

        if (mPresentationCache != null)
        {
            Object pool = mPresentationCache.getObject(sectionId);

            if (pool != null)
            {
                mPresentationCache.expireObject(sectionId);
            }
        }
    }

// CALLBACK INTERFACE

    @Override
    public void refresh(int pObjectId)
    {
        // Called by the updater, and runs on the updater's thread.
        createPresentationObject(pObjectId);
    }

    public void setPresentationLoader(PresentationLoader pPresentationLoader)
    {
        mPresentationLoader = pPresentationLoader;
    }
}
