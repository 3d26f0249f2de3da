/*
 * Cache-backed base manager that builds presentation objects on demand and hands them out by int
 * id. getObject first reads the cache without locking. On a miss it takes a per-id mutex, checks
 * the cache again, and calls createPresentationObject, which stores the result of the abstract
 * createNewObject. The final result is always read back from the cache. expire schedules a refresh
 * through a lazily started updater, while drop removes the entry at once. A cache must be set;
 * without one, most operations log an error and do nothing or return null.
 */
package neo.xredsys.presentation;

import neo.util.Mutex;
import neo.util.cache.Cache;

import org.apache.log4j.Logger;

/**
 * Abstract presentation manager which states the basic cache API.
 */
public abstract class AbstractPresentationManager
    extends PresentationManager {

  protected final Logger mLogger = Logger.getLogger(getClass());

  /**
   * Locks per id, so creating objects for different ids does not block.
   */
  private Mutex mMutex;
  /**
   * Volatile so that the double-checked creation in getUpdater publishes a fully built updater.
   */
  private volatile UpdatePresentationObject mUpdater;
  /**
   * Read only when the updater is created; changing it afterwards has no effect on an existing
   * updater.
   */
  private int mPostponeTime;
  private Cache mCache;
  private PresentationLoader mPresentationLoader;

  public AbstractPresentationManager() {
    mMutex = new Mutex();
    mPostponeTime = 1000;
  }

  public void setCache(Cache pCache) {
    mCache = pCache;
  }

  @Override
  public Cache getCache() {
    return mCache;
  }

  public void flushCache() {
    getCache().flushCache();
  }

  public void setPostponeTime(String pValue) {
    // A non-numeric string throws NumberFormatException.
    mPostponeTime = Integer.parseInt(pValue);
  }


  public PresentationLoader getPresentationLoader() {
    return mPresentationLoader;
  }


  public void setPresentationLoader(PresentationLoader pPresentationLoader) {
    this.mPresentationLoader = pPresentationLoader;
  }


  protected UpdatePresentationObject getUpdater() {
    // The updater is created and started on first use, and only then published to other threads.
    // If startup fails, the error is logged and the updater is still returned.
    if (mUpdater == null) {
      synchronized (this) {
        if (mUpdater == null) {
          UpdatePresentationObject updater = new UpdatePresentationObject(mPostponeTime);
          // Registers this manager as the updater's callback.
          updater.setCallback(this);
          try {
            updater.doStartService();
          } catch (Exception pCaught) {
            mLogger.error("Could not start the updater", pCaught);
          }
          mUpdater = updater;
        }
      }
    }

    return mUpdater;
  }


  /**
   * @return The name of the presentation manager. This is needed to make a meaningful log message.
   */
  protected abstract String getManagerName();


  protected Object getFromCache(int pId) {
    if (getCache() == null) {
      mLogger.error("No cache is set in " + getManagerName());
      return null;
    }
    return getCache().getObject(pId);
  }


  protected Object getObject(int pId) {
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("getObject(" + pId + ")");
    }
    // Fast path that avoids the mutex when the object is already cached.
    Object obj = getFromCache(pId);
    if (obj != null) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("Object(" + pId + ")in cache");
      }
      return obj;
    }

    try {
      // lock on the id so that only one thread creates the object
      mMutex.aquire(pId);
      try {
        // Checked again because another thread may have built the object while this one waited for
        // the lock.
        obj = getFromCache(pId);
        if (obj != null) {
          return obj;
        }
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Object(" + pId + ")not in cache");
        }
        // Creation stores into the cache and returns nothing; the read below picks up the result.
        createPresentationObject(pId);
      } finally {
        mMutex.release(pId);
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag; the method then falls through to a cache read that may return
      // null.
      Thread.currentThread().interrupt();
    }

    // Returns null if createNewObject produced null or the cache no longer holds the entry.
    return getFromCache(pId);
  }


  protected void expire(int pId) {
    if (getCache() == null) {
      mLogger.error("No cache is set in " + getManagerName());
      return;
    }
    if (getFromCache(pId) != null) {
      // Only objects already cached are scheduled for update, so expiring an uncached id does
      // nothing.
      getUpdater().update(pId, 0);
    }
  }


  public void drop(int pId) {
    if (getCache() == null) {
      mLogger.error("No cache is set in " + getManagerName());
      return;
    }
    // Removes the entry directly, without going through the updater as expire does.
    getCache().expireObject(pId);
  }


  protected abstract Object createNewObject(int pId);


  @Override
  protected void createPresentationObject(int pId) {
    final Object object = createNewObject(pId);
    if (getCache() != null) {
      // A null result is not cached, so the next getObject for this id tries to create it again.
      if (object != null) {
        getCache().addObject(pId, object);
      } else {
        if (mLogger.isInfoEnabled()) {
          mLogger.info("Creating object with id " + pId + " in " + getManagerName() +
                           " returned null");
        }
      }
    } else {
      mLogger.error("has no cache " + getManagerName());
    }
  }

}
