package neo.xredsys.presentation;

import com.drasatia.nursery.Inject;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import neo.util.Mutex;
import neo.util.cache.Cache;
import neo.util.cache.CacheFilter;
import neo.xredsys.api.APIUtil;
import neo.xredsys.api.Article;
import neo.xredsys.api.EventManager;
import neo.xredsys.api.IOEvent;
import neo.xredsys.api.IOEventFilter;
import neo.xredsys.api.IOEventListener;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.content.type.Decorator;

import org.apache.commons.lang.Validate;

/**
 * This implementation of {@link ArticlePresentationManager} is meant for
 * running the Presentation-module in a server-environment.<br>
 *
 * Live presentation articles are cached after creation and are used by all
 * calls related to the article until they are expired or dropped.<br>
 *
 * The time that must pass before objects are updated is set through the
 * configuration parameter PostponeTime, which is passed on to the updater.
 */
public class ApplicationArticlePresentationManager extends AbstractArticlePresentationManager implements UpdatePresentationObject.Callback, IOEventFilter, IOEventListener {
	/**
	 * Keyed by article ID only. getArticleFromPublication derives the view for other publications
	 * afterwards, so one entry serves every publication.
	 */
	private Cache<Integer, PresentationArticle> presentationCache;
	/**
	 * Locks per article ID key so that concurrent cache misses for the same article build it only
	 * once.
	 */
	private Mutex mutex = new Mutex();

	private UpdatePresentationObject updater;
	/**
	 * With the defaults, checkForStaleContent waits at most 5 × 2000 ms = 10 s for a pending
	 * update before serving whatever is cached.
	 */
	private int numberOfLoops = 5;
	private int sleepTimeLoops = 2000;

	private int mMutexTimeout = 60000;

	private ObjectLoader mObjectLoader;
	private PresentationLoader mPresentationLoader;

	/**
	 * IDs found non-live by an undated isLive call, so later calls answer false without loading
	 * the article. expireArticle, drop and the caching of a live copy remove entries.
	 */
	private Set<Integer> mNonLiveSet = Collections.synchronizedSet(new HashSet<Integer>());

	@Inject
	private EventManager mEventManager;

	public ApplicationArticlePresentationManager() {
		super();
	}

	public ApplicationArticlePresentationManager(EventManager pEventManager) {
		// This constructor sets the event manager directly; the no-arg constructor relies on
		// injection.
		mEventManager = pEventManager;
	}

	/**
	 * Sets the timeout-time in ms to wait for the mutex
	 * @param pTimeout
	 */
	public void setTimeout(int pTimeout){
		mMutexTimeout = pTimeout;
	}

	/**
	 * @return the timeout-time in ms to wait for the mutex
	 */
	public int getTimeout(){
		return mMutexTimeout;
	}


	/**
	 * Sets the updater's postpone time, i.e. the time that must pass before objects are allowed to be updated.
	 *
	 * @param newValue the new value as a decimal string
	 */
	public void setPostponeTime(String newValue) {
		// Throws NumberFormatException for a non-decimal string. The updater must be set first.
		updater.setPostponeTime(Integer.parseInt(newValue));
	}

	/**
	 * Returns the updater's postpone time.
	 *
	 * @return the postpone time as a string.
	 */
	public String getPostponeTime() {
		return String.valueOf(updater.getPostponeTime());
	}

	public void setCache(Cache<Integer, PresentationArticle> pCache) {
		presentationCache = pCache;
	}

	public Cache<Integer, PresentationArticle> getCache() {
		return presentationCache;
	}

	public void setUpdater(UpdatePresentationObject newUpdater) {
		updater = newUpdater;
	}

	public UpdatePresentationObject getUpdater() {
		return updater;
	}

	public void setObjectLoader(ObjectLoader pObjectLoader) {
		mObjectLoader = pObjectLoader;
	}

	/**
	 * Fails at start if a required collaborator is missing. This instance is passed as both
	 * listener and filter.
	 */
	protected void startService() throws Exception {
		Validate.notNull(updater, "UpdatePresentationObject was not set."); // NOI18N
		Validate.notNull(mObjectLoader, "ObjectLoader was not set"); // NOI18N
		Validate.notNull(mEventManager, "EventManager was not set"); // NOI18N
		updater.setCallback(this);
		mEventManager.registerListener(this, this);
	}

	protected void stopService() throws Exception {
		mEventManager.unregisterListener(this);
	}

	/**
	 * Returns null when no cache is configured.
	 */
	protected PresentationArticle getFromCache(int pArticleId) {
		if (presentationCache == null) {
			return null;
		}

		return presentationCache.getObject(pArticleId);
	}

	public Cache getArticlePresentationCache() {
		return presentationCache;
	}

	@Override
	public PresentationArticle getArticle(int articleId, int publicationId) {
		return getArticle(articleId, publicationId, true);
	}


	public PresentationArticle getArticle(int articleId, int publicationId, Date today, boolean pPreviewAll) {
		return getArticle(articleId, publicationId, true, today, pPreviewAll);
	}

	@Override
	public PresentationArticle getArticle(int articleId, int publicationId, boolean stale) {
		return getArticle(articleId, publicationId, stale, null);
	}

	public PresentationArticle getArticle(int articleId, int publicationId, boolean stale, Date today) {
		return getArticle(articleId, publicationId, stale, today, false);
	}

	/**
	 * Requests with a date or previewAll skip the cache and always build a fresh article.
	 * Otherwise the cache is tried first, then a build under the per-article mutex. Returns null
	 * when the article cannot be built or has no variant in the publication.
	 */
	public PresentationArticle getArticle(int articleId, int publicationId, boolean stale, Date today, boolean pPreviewAll) {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getArticle(" + articleId + ", " + publicationId + ", " + stale + ")");
		}

		// With stale false, this can block up to numberOfLoops × sleepTimeLoops ms while the
		// updater rebuilds this article.
		checkForStaleContent(articleId, stale);		

		// If "today" is not null we know that we can not necessarily use the cached PresentationArticle.
		// If "pPreviewAll" is true we know that the request is "not-for-caching".
		if (today == null && !pPreviewAll) {
			// Do not trigger recreation of article if we have a cached
			// version.
			PresentationArticle article = getArticleFromCache(articleId, publicationId);

			if (article != null) {
				if (mLogger.isDebugEnabled()) {
					mLogger.debug("PresentationArticle(" + articleId + ")" + "in cache");
				}

				return article;
			}

			// If possible serialize access to cache
			Integer key = articleId;
			try {
				// Waits up to mMutexTimeout ms, which is 60000 by default.
				mutex.aquire(key, mMutexTimeout);
				try {
					/*
					 * Check again, as another thread may have created it while this thread was waiting for
					 * the mutex.
					 */
					article = getArticleFromCache(articleId, publicationId);

					if (article != null) {
						// someone else just created it.
						return article;
					}

					if (mLogger.isDebugEnabled()) {
						mLogger.debug("PresentationArticle(" + articleId + ")" + "not in cache");
					}

					// not in cache, so create it
					return getArticleFromPublication(createPresentationArticle(articleId, today, pPreviewAll), publicationId);
				} finally {
					/*
					 * Unlock before returning the article
					 */
					mutex.release(key);
				}
			} catch (InterruptedException e) {
				// fall back to whatever is in the cache
				return getArticleFromCache(articleId, publicationId);
			}
		} else {
			// Re-create a brand-new one if we ask for a version with a date
			// set or for preview
			return getArticleFromPublication(createPresentationArticle(articleId, today, pPreviewAll), publicationId);
		}

	}

	/**
	 * Rechecks isUpdatingObject after each wait, so it returns as soon as the update ends or after
	 * numberOfLoops waits. An interrupt ends only the current wait, and the loop continues.
	 */
	private void checkForStaleContent(int articleId, boolean stale) {
		if (!stale) {
			synchronized (updater) {
				for (int count = 0; count < numberOfLoops && updater.isUpdatingObject(articleId); count++) {
					try {
						updater.wait(sleepTimeLoops);
					} catch (InterruptedException e) {
						// i've nothing to clean up
					}
				}

				// we have waited long enough, now get stale content if there is no
				// new content
			}
		}
	}

	/**
	 * Returns true if the parameterized article ID is live.
	 * NB! Only call this method if you don't have an object representation of the article ID in the current scope.
	 * If you do, call isLive() on the object instead.
	 *
	 * @param pArticleId the article ID.
	 * @param pPublicationId the pub ID to use in display contexts
	 * @return boolean true if live.
	 */
	@Override
	public boolean isLive(int pArticleId, int pPublicationId) {
		return isLive(pArticleId, pPublicationId, null);
	}

	/**
	 * With a date, a fresh uncached article is checked against that date. Without one, the
	 * non-live set answers first. An article that cannot be loaded counts as non-live and is
	 * remembered.
	 */
	public boolean isLive(int pArticleId, int pPublicationId, Date pNow) {
		if (pNow != null) {
			PresentationArticle article = getArticle(pArticleId, pPublicationId, pNow, false);
			return article != null && isLive(article, pNow);
		} else {

			// If we know that the article is not live - assume non-live.
			if (mNonLiveSet.contains(pArticleId)) {
				return false;
			}

			boolean live = false;


			// get the article, assume non-live if it cannot be loaded
			PresentationArticle article = getArticle(pArticleId, pPublicationId);
			if (article != null) {
				live = article.isLive();
			}

			if (!live) {
				// Stays here until expireArticle, drop or the caching of a live copy removes it.
				mNonLiveSet.add(pArticleId);
			}

			return live;
		}
	}

	private boolean isLive(PresentationArticle pArticle, Date pNow) {
		return APIUtil.isLive(pArticle.getActivatedDateAsDate(), pArticle.getExpireDateAsDate(), pArticle.getStateName(), pNow);
	}

	@Override
	public void expireArticle(int articleId) {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("expire PresentationArticle (" + articleId + ")");
		}

		// Only articles present in the cache are handed to the updater, with their own publication
		// ID.
		if (presentationCache != null) {
			PresentationArticle pa = getFromCache(articleId);
			if (pa != null) {
				updater.update(articleId, pa.getPublicationId());
			}

			/* Non-live article might have gone live after expire */
			mNonLiveSet.remove(articleId);
		} else {
			mLogger.error("has no PresentationArticle cache"); // NOI18N
		}
	}

	@Override
	public void drop(int articleId) {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("will drop PresentationArticle(" + articleId + ") from cache if it exist.");
		}

		// Cleared first so the next undated isLive call looks the article up afresh.
		mNonLiveSet.remove(articleId);

		if (presentationCache != null) {
			Object cachedArticle = getFromCache(articleId);
			if (cachedArticle != null) {
				presentationCache.expireObject(articleId);
			}
		}
	}

	protected void createPresentationObject(int pArticleId) {
		createPresentationArticle(pArticleId, null, false);
	}

	/**
	 * Caches only a live, undated, non-preview build. A null result, or a non-live build that is
	 * not a preview, drops any cached copy. This way an article that went offline stops being
	 * served from cache.
	 */
	private PresentationArticle createPresentationArticle(int pArticleId, Date pNow, boolean pPreviewAll) {
		PresentationArticle article = createPresentationArticleButDoNotCacheIt(pArticleId, pNow, pPreviewAll);

		// If the article could not be created - make sure it is not cached.
		if (article == null) {
			// If we failed to create the article we should make sure it is
			// not cached.
			drop(pArticleId);
		} else {
			// If the article should not be "previewed", the request is for
			// caching and the article is live we should cache the article.
			if (pPreviewAll == false && pNow == null && isLive(article, pNow)) {
				if (presentationCache != null) {
					presentationCache.addObject(article.getArticleId(), article);
				}

				// As the article is now live remove it from the non-live
				// set
				mNonLiveSet.remove(pArticleId);
			} else if (!article.isPreview()) {
				// The article is not cached: make sure no older copy stays
				// in the cache unless it is a preview-article.
				this.drop(pArticleId);
				mLogger.info("Non-live presentation article created.  It will not be cached."); // NOI18N

				if (mLogger.isDebugEnabled()) {
					mLogger.debug("Stack Trace", new Exception());
				}
			}
		}

		return article;
	}

	/**
	 * Returns null for IDs of zero or below and for articles that cannot be loaded. It also
	 * returns null when construction or decoration throws; any Throwable is caught and logged.
	 */
	private PresentationArticle createPresentationArticleButDoNotCacheIt(int pArticleId, Date pNow, boolean pPreviewAll) {
		if (pArticleId > 0) {
			if (mLogger.isInfoEnabled()) {
				mLogger.info("Creating new PresentationArticle with id " + pArticleId); // NOI18N
			}

			Article apiArticle = getAPIArticle(pArticleId, pPreviewAll);
			if (apiArticle != null) {
				try {
					// Construct a new impl.
					PresentationArticleImpl pa = new PresentationArticleImpl(apiArticle, mPresentationLoader, this, pNow, pPreviewAll);

					return decorate(pa);
				} catch (Throwable t) {
					mLogger.error("Could not create PresentationArticle of article with id = " + pArticleId + ": ", t);

					return null;
				}
			} else {
				mLogger.info("Article with id " + pArticleId + " did not exist. Probably deleted.");

				return null;

			}
		} else {
			if (mLogger.isInfoEnabled()) {
				mLogger.info("Trying to create an article with id=" + pArticleId + ". Will return null.");
			}

			return null;
		}
	}

	/**
	 * With previewAll the loaded article is returned as is. Otherwise a staged article is replaced
	 * by its published variant. NoSuchObjectException yields null.
	 */
	private Article getAPIArticle(int pArticleId, boolean pPreviewAll) {
		Article apiArticle;
		try {
			apiArticle = mObjectLoader.getArticle(pArticleId);
			if (pPreviewAll) {
				return apiArticle;
			}

			return (apiArticle.isStaged()) ? apiArticle.getPublishedVariant() : apiArticle;
		} catch (NoSuchObjectException e) {
			/*
			 * Article did not exist, return null
			 */
			apiArticle = null;
		}
		return apiArticle;
	}

	@Override
	protected PresentationArticle decorateUsingClazz(PresentationArticle pPresentationArticle, Decorator pDecorator) throws Exception {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("Adding decorator using class '" + pDecorator.getClassName() + "'"); // NOI18N
		}

		// The decorator class needs a public constructor taking a PresentationArticle. The new
		// instance wraps the given article.
		Constructor constructor = Class.forName(pDecorator.getClassName()).getConstructor(PresentationArticle.class);

		if (constructor != null) {
			pPresentationArticle = (PresentationArticle) constructor.newInstance(pPresentationArticle);

			if (mLogger.isDebugEnabled()) {
				mLogger.debug("Successfully adding decorator using class '" + pDecorator.getClassName() + "'"); // NOI18N
			}
		} else {
			mLogger.warn("Required constructor myclass(PresentationArticle) did not exist in class '" // NOI18N
					+ pDecorator.getClassName() + "'. Decorator will be ignored"); // NOI18N
		}

		return pPresentationArticle;
	}

	/**
	 * Get article from cache, as seen from the given publication.
	 * 
	 * @param articleId
	 * @param publicationId
	 * @return the cached article, or null if it is not cached
	 */
	PresentationArticle getArticleFromCache(int articleId, int publicationId) {
		if (mLogger.isDebugEnabled()) {
			mLogger.debug("getArticleFromCache(" + articleId + ", " + publicationId + ")");
		}

		if (presentationCache != null) {
			PresentationArticle pa = getFromCache(articleId);
			return getArticleFromPublication(pa, publicationId);
		}

		return null;
	}

	/**
	 * Get the PresentationArticle for the given publication. If the publication
	 * differs from the article's own publication, the undecorated article is asked
	 * for its variant in that publication.
	 * 
	 * @param pa
	 * @param publicationId
	 * @return {@link PresentationArticle}
	 */
	private PresentationArticle getArticleFromPublication(PresentationArticle pa, int publicationId) {
		// Null in, null out. A publication ID of zero or below, or one equal to the owner's,
		// returns the article unchanged. Otherwise the underlying article, unwrapped from any
		// decorator, must be a PresentationArticleImpl.
		if (pa == null) {
			if (mLogger.isInfoEnabled()) {
				mLogger.info("PresentationArticle was null. Not able to fetch PresentationArticle from publication "
						+ publicationId); // NOI18N
			}
			// PresentationArticleImpl with id not found
			return null;
		} else if (pa.getPublicationId() != publicationId && publicationId > 0) {
			if (mLogger.isDebugEnabled()) {
				mLogger.debug("Not getting article (" + pa.getId() + ") from Owner publication. Gets for publication "
						+ "with Id: " + publicationId); // NOI18N
			}

			PresentationArticleImpl pai;
			if (pa instanceof PresentationArticleDecorator) {
				pai = (PresentationArticleImpl) ((PresentationArticleDecorator) pa).getUndecoratedArticle();
			} else {
				pai = (PresentationArticleImpl) pa;
			}
			try {
				return pai.getArticleInPub(publicationId, this);
			} catch (Throwable t) {
				mLogger.error("Not able to fetch PresentationArticle " + pa.getId() + " from publication " + publicationId + ": ", t);
				return null;
			}
		}
		return pa;
	}

	/**
	 * Set the system's global PresentationLoader
	 * 
	 * @param pPresentationLoader
	 */
	public void setPresentationLoader(PresentationLoader pPresentationLoader) {
		mPresentationLoader = pPresentationLoader;
	}

	public PresentationLoader getPresentationLoader() {
		return mPresentationLoader;
	}

	@Override
	public void refresh(int pObjectId) {
		// Rebuilds the article. The result is cached or dropped by the rules in
		// createPresentationArticle.
		createPresentationObject(pObjectId);
	}

	public boolean acceptEvent(IOEvent pEvent) throws Exception {
		// event type 2 on an object of type 2
		return pEvent.getType() == 2 && pEvent.getObjectKey().getObjectType() == 2;
	}

	public void handleEvent(IOEvent pEvent) throws Exception {
		expireArticlesInSection(pEvent.getObjectKey().getObjectId());
	}

	/**
	 * Does nothing without a cache. The scan runs on a new thread so handleEvent returns at once.
	 * Each entry is unwrapped to its PresentationArticleImpl to read its section keys. The filter
	 * answers false for articles listed under the changed section and true for all others.
	 */
	private void expireArticlesInSection(final int pObjectId) {
		if (presentationCache != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					presentationCache.remove(new CacheFilter<Integer, PresentationArticle>() {
						@Override
						public boolean accept(Integer id, PresentationArticle pPresentationArticle) {
							PresentationArticleImpl article;

							if (pPresentationArticle instanceof PresentationArticleDecorator) {
								article = (PresentationArticleImpl) ((PresentationArticleDecorator) pPresentationArticle).getUndecoratedArticle();
							} else {
								article = (PresentationArticleImpl) pPresentationArticle;
							}

							for (IOHashKey key : article.getSectionKeys()) {
								if (key.getObjectId() == pObjectId) {
									return false;
								}
							}
							return true;
						}
					});
				}
			}, "Handling removal of section " + pObjectId).start();
		}
	}
}
