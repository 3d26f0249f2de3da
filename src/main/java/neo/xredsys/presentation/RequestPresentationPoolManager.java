package neo.xredsys.presentation;

import com.drasatia.nursery.Inject;
import com.drasatia.servlet.ThreadLocalServletRequest;

import java.util.Date;

import neo.util.cache.Cache;

import org.apache.commons.lang.Validate;

/**
 * Subclass of {@link AbstractPresentationPoolManager} that fetches pools
 * through the {@link ApplicationPresentationPoolManager}, decorates them and
 * caches them for the current request.
 * 
 */
public class RequestPresentationPoolManager extends AbstractPresentationPoolManager {

	/**
	 * {@link ApplicationPresentationPoolManager} instance used to read the
	 * active pool for a {@link PresentationSection}.
	 */
	private ApplicationPresentationPoolManager mApplicationPresentationPoolManager;

	/**
	 * Cache to be used for storing recently used pools.
	 */
	@Inject
	private Cache<String, PresentationPool> mCache;

	/**
	 * Return the {@link ApplicationPresentationPoolManager} instance to use
	 * for retrieving active pools of a section.
	 * 
	 * @return ApplicationPresentationPoolManager instance to use
	 */
	public ApplicationPresentationPoolManager getApplicationPresentationPoolManager() {
		return mApplicationPresentationPoolManager;
	}

	/**
	 * Sets the {@link ApplicationPresentationPoolManager} to use for retrieving
	 * pools.
	 * 
	 * @param pApplicationPresentationPoolManager
	 *                the ApplicationPresentationPoolManager to use.
	 */
	public void setApplicationPresentationPoolManager(ApplicationPresentationPoolManager pApplicationPresentationPoolManager) {
		mApplicationPresentationPoolManager = pApplicationPresentationPoolManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void stopService() throws Exception {
		// nothing to do
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    protected void startService() throws Exception {
    	// The superclass starts first, then this class's own settings are checked.
    	super.startService();

	    Validate.notNull(getApplicationPresentationPoolManager(), "ApplicationPresentationPoolManager not set");
	    Validate.notNull(mCache, "Cache not set");
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PresentationPool getPool(final int poolId, final int publicationId) {
		// The key is the pool id alone, so one pool id shared across publications uses one entry.
		// It cannot clash with active-pool keys such as "12:true", which contain a colon.
		final String key = String.valueOf(poolId);
		PresentationPool toReturn = mCache.getObject(key);

		if (toReturn == null) {
			// fetch for the "now" date of the current request
			toReturn = decorate(getApplicationPresentationPoolManager().getPool(poolId, publicationId, (Date) ThreadLocalServletRequest.getServletRequest()
					.getAttribute("com.drasatia.context.now")));
			// The decorated pool is stored, so later hits skip decoration.
			mCache.addObject(key, toReturn);
		}

		return toReturn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PresentationPool getActivePool(final int sectionId) {
		return getActivePool(sectionId, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PresentationPool getActivePool(final int sectionId, final boolean stale) {
		// The stale flag is part of the key, e.g. "12:true" versus "12:false".
		final String key = sectionId + ":" + stale;
		PresentationPool toReturn = mCache.getObject(key);

		if (toReturn == null) {
			// get the original pool and decorate it
			toReturn = decorate(getApplicationPresentationPoolManager().getActivePool(sectionId, stale));
			mCache.addObject(key, toReturn);
		}

		return toReturn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PresentationPool decorate(final PresentationPool pPresentationPool) {
		// Every pool from this manager, cached ones included, gets the superclass decoration and
		// is then wrapped in PresentationPoolWrapper. No pool (a section without an active page)
		// stays null.
		return pPresentationPool == null ? null : new PresentationPoolWrapper(super.decorate(pPresentationPool));
	}
}
