package neo.xredsys.presentation;

import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.util.HashMap;

import neo.util.Mutex;
import neo.util.cache.Cache;
import neo.util.cache.CacheManager;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Section;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * <p>Service for creating presentationsections.</p>
 */
public class PresentationSectionManager extends PresentationManager implements CacheManager {
    protected final Logger LOGGER = Logger.getLogger(PresentationSectionManager.class);

    private ObjectLoader mObjectLoader;
    /**
     * Holds every cache passed to setCache(Cache[]), keyed by cache type.
     */
    private HashMap mCache  = new HashMap();
    private Cache presentationCache;
    /**
     * Locks per section id, so two threads missing the same section create it only once.
     */
    private Mutex mutex = new Mutex();
    private UpdatePresentationObject updater;

    /**
     * <p>Callback method for doing some custom startup stuff.</p>
     */
    public void doStartService() {
	// Both collaborators must be injected before start. The updater then calls back into this
	// manager.
	Validate.notNull(mObjectLoader, "ObjectLoader is not configured");
        Validate.notNull(updater, "UpdatePresentationObject is not configured");
        updater.setCallback( this);
    }

    /**
     * <p>Callback for injecting an updater</p>
     *
     * @param upo the updater
     */
    public void setUpdater(UpdatePresentationObject upo) {
        updater = upo;
    }

    /**
     * <p>Callback for getting the current updater</p>
     *
     * @return the updater
     */
    public UpdatePresentationObject getUpdater() {
        return updater;
    }

    /**
     * <p>Sets the postpone time of the updater.</p>
     *
     * @param newValue the postpone time, as a number
     */
    public void setPostponeTime( String newValue) {
        // Fails with NumberFormatException for non-numeric text, and with NullPointerException if
        // no updater has been set yet.
        getUpdater().setPostponeTime( Integer.parseInt( newValue));
    }

    /**
     * <p>Returns the postpone time of the updater.</p>
     *
     * @return the postpone time
     */
    public String getPostponeTime() {
        return String.valueOf( getUpdater().getPostponeTime());
    }

    /**
     * <p>Setter for ObjectLoader</p>
     * @param pObjectLoader objectloader to be injected
     */
    public void setObjectLoader(ObjectLoader pObjectLoader)
    {
        mObjectLoader = pObjectLoader;
    }

    /**
     * @return the object loader
     */
    public ObjectLoader getObjectLoader()
    {
        return mObjectLoader;
    }

    /**
     * @return presentation cache
     */
    public Cache getCache() {

	return presentationCache;
    }

    /**
     * <p>Setter for cache configuration.</p>
     * @param pCache cache to apply
     */
    public void setCache(Cache pCache) {
        presentationCache = pCache;
    }

    /**
     * <p>Registers the caches by type; the section presentation cache becomes the presentation cache.</p>
     * @param pCache caches to apply
     */
    public void setCache(Cache[] pCache)
    {
        // If several caches have the type SECTIONPRESENTATION, the last one becomes the
        // presentation cache. A later cache of the same type replaces the earlier one in the map.
        for (int i = 0; i < pCache.length; i++) {
            if ( pCache[i].getCacheType().equals("SECTIONPRESENTATION")) {
                setCache(pCache[i]);
            }
            mCache.put(pCache[i].getCacheType(), pCache[i]);
        }
    }

    /**
     * <p>Returns a PresentationSection from cache</p>
     * @param type type
     * @param sectionId sectionId
     * @return a PresentationSection from cache
     */
    public Object getFromCache(final String type, final int sectionId)
    {
        // The type is only logged. The lookup uses the section id alone.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getFromCache: type="+ type + " sectionId="+sectionId );
        }
        return getPresentationSectionFromCache(sectionId);
    }

    /**
     * <p>Returns a PresentationSection from cache, if any</p>
     *
     * @param sectionId the id of the presentation section
     * @return the presentation section or null
     */
    public PresentationSection getPresentationSectionFromCache(final int sectionId) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getSectionFromCache: sectionId="+sectionId);
        }
        // With no presentation cache configured, every lookup misses.
        if (presentationCache == null) {
            return null;
        }

        return (PresentationSection) presentationCache.getObject(sectionId);
    }

    /**
     * <p>Returns a PresentationSection from API and puts it to cache</p>
     *
     * @param  sectionId the id of the section
     * @return PresentationSection the presentation section
     */
    public PresentationSection getPresentationSection(final int sectionId) {

        // First an unlocked cache read, then a second read under the per-id lock, because another
        // thread may have filled the entry while this one waited.
        PresentationSection ps = getPresentationSectionFromCache(sectionId);
        if (ps != null ) {
            return ps;
        }
        Integer key = sectionId;
        try {
            // Released in finally, so a failure during creation does not leave the id locked.
            mutex.aquire(key);
            try {
                ps = getPresentationSectionFromCache(sectionId);
                if (ps != null ) {
                    return ps;
                }

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("PresenentationSection("+ sectionId +")not in cache");
                }
                createPresentationObject(sectionId);
            } finally {
                mutex.release(key);
            }
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }

        // Also reached after an interrupted wait. Returns null when the section does not exist,
        // was not created, or no cache is configured.
        return getPresentationSectionFromCache(sectionId);
    }

    /**
     * <p>Creates a presentation section and put it to cache.</p>
     *
     * @param sectionId The id of the section to retrieve
     */
    protected void createPresentationObject(final int sectionId) {

        // An unknown id creates nothing, so the caller's next cache read yields null.
        Section apiSection = getObjectLoader().getSection(sectionId);
        if (apiSection == null) {
            return;
        }

        PresentationSection presentationSection =
            createPresentationSection(apiSection);

        if (presentationCache != null) {
            // Keyed by the API section's own id, not by the requested id.
            presentationCache.addObject(apiSection.getId(),
                                        presentationSection);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("adding a PresentationSection(sectionId="+ apiSection.getId() +") onto the cache");
            }
        } else {
            // Without a cache the new section is built and then dropped, so every request rebuilds
            // it.
            LOGGER.error("There is not created any presentation cache for the sections");
        }
    }


    /**
     * <p>Creates a PresentationSection</p>
     *
     * @param apiSection APISection used for creating PresentationSection
     * @return a new PresentationSection based on apiSection
     */
    private PresentationSection createPresentationSection(
                                final Section apiSection)
    {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("creates a new PresentationSection " +
                         " from apiSection(" +
                         apiSection.getId() + ")");
        }
        return new PresentationSectionImpl(apiSection);
    }

    /**
     * Expires the section in the presentation cache by handing it to the
     * updater, if it is cached.
     * @param sectionId the id of the section
     */
    public void expireSection( final int sectionId)
    {

        // Only cached sections go to the updater. An uncached section is built fresh on its next
        // request anyway.
        if (presentationCache != null) {
            if (getCache().hasObject( sectionId)) {
                updater.update ( sectionId, -1);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("updating section with sectionId:" + sectionId);
                }
            }
        } else {
            LOGGER.error("PresentationSectionManager does not have a cache!" );
        }
    }

    /**
     *  Using PresentationLoader to retrieve presentationPool for section
     *  @param pId The id of the section
     *  @return the active PresentationPool for the section
     */
    public PresentationPool getActivePool(int pId) {

	// Uses the thread-bound loader, not this manager's object loader.
	return ThreadLocalPresentationLoader.getPresentationLoader().getPool(pId);
    }
}
