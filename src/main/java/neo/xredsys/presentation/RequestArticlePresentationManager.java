/*
 * Serves presentation articles for the current servlet request on top of an
 * ApplicationArticlePresentationManager. getArticle looks first in an injected cache keyed by
 * article id, publication id and stale flag. On a miss it reads the request's "now" and
 * "previewAll" attributes, fetches from the application manager, decorates any non-null result and
 * stores it. isLive treats every article as live while previewing all, and drop and expireArticle
 * pass straight through. startService checks that both collaborators are set, so it must succeed
 * before use.
 */
package neo.xredsys.presentation;

import com.drasatia.nursery.Inject;
import com.drasatia.servlet.ThreadLocalServletRequest;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.ServletRequest;

import neo.util.cache.Cache;

import org.apache.commons.lang.Validate;

public class RequestArticlePresentationManager extends AbstractArticlePresentationManager {

	/**
	 * {@link ApplicationArticlePresentationManager} instance to use for
	 * generating new articles if they aren't in cache yet.
	 */
	private ApplicationArticlePresentationManager mApplicationArticlePresentationManager;

	/**
	 * Cache to use for storing recently used articles.
	 */
	@Inject
	private Cache<String, PresentationArticle> mCache;

	/**
	 * Constructor
	 */
	public RequestArticlePresentationManager() {
		super();

		// Gives the inherited decorator factory field an empty, mutable map at construction.
		mArticleDecoratorFactories = new HashMap<String, PresentationDecoratorFactory<PresentationArticle>>();
	}

	public ApplicationArticlePresentationManager getApplicationArticlePresentationManager() {
		return mApplicationArticlePresentationManager;
	}

	/**
	 * Sets the {@link ApplicationArticlePresentationManager} instance to use
	 * for generating the {@link PresentationArticle} objects for each
	 * {@link Article}.
	 * 
	 * @param pApplicationArticlePresentationManager
	 *            Manager instance to use for article creation.
	 */
	public void setApplicationArticlePresentationManager(final ApplicationArticlePresentationManager pApplicationArticlePresentationManager) {
		mApplicationArticlePresentationManager = pApplicationArticlePresentationManager;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void startService() throws Exception {
		// Validate.notNull throws IllegalArgumentException, so a missing manager or cache stops
		// startup instead of failing later inside getArticle.
		Validate.notNull(getApplicationArticlePresentationManager(), "ApplicationArticlePresentationManager not set");
		Validate.notNull(mCache, "Cache not set");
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
	public PresentationArticle getArticle(final int articleId, final int publicationId) {
		// Defaults stale to true.
		return getArticle(articleId, publicationId, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PresentationArticle getArticle(final int articleId, final int publicationId, final boolean stale) {
		// For article 42 in publication 3 with stale true the key is "42:3:true", so the stale and
		// non-stale forms are cached apart.
		final String key = articleId + ":" + publicationId + ":" + stale;
		PresentationArticle toReturn = mCache.getObject(key);

		if (toReturn == null) {

			final Date now = (Date) ThreadLocalServletRequest.getServletRequest().getAttribute("com.drasatia.context.now");

			Boolean previewAll = (Boolean)ThreadLocalServletRequest.getServletRequest().getAttribute("com.drasatia.context.previewAll");
			// A request without the previewAll attribute fetches as if previewAll were false.
			if(previewAll == null) previewAll = Boolean.FALSE;

			// get the original article and decorate it
			final ApplicationArticlePresentationManager presentationManager = getApplicationArticlePresentationManager();
			toReturn = presentationManager.getArticle(articleId, publicationId, stale, now, previewAll);
			// Decoration is skipped for null, but the result is stored either way.
			if(toReturn != null) {
				// decorate
				toReturn = decorate(toReturn);
			}
			mCache.addObject(key, toReturn);
		}

		return toReturn;
	}

	/**
	 * {@inheritDoc}. Request based override.
	 */
	@Override
	public boolean isLive(final int pArticleId, final int pPublicationId) {
		// When previewAll is set, every article counts as live without consulting the application
		// manager; otherwise liveness is judged at the request's "now" date.
		return isPreviewingAll() || getApplicationArticlePresentationManager().isLive(pArticleId, pPublicationId, (Date) ThreadLocalServletRequest
				.getServletRequest().getAttribute("com.drasatia.context.now"));
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void drop(final int articleId) {
		// Only delegates; entries already in this manager's cache are left untouched.
		getApplicationArticlePresentationManager().drop(articleId);
	}

	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void expireArticle(final int articleId) {
		getApplicationArticlePresentationManager().expireArticle(articleId);
	}

	/**
	 * Returns false when no request is bound to the thread or when the attribute is absent.
	 */
	static boolean isPreviewingAll() {
		final ServletRequest servletRequest = ThreadLocalServletRequest.getServletRequest();

		if (servletRequest != null) {
			final Boolean previewAll = (Boolean) servletRequest.getAttribute("com.drasatia.context.previewAll");
			return (previewAll == null) ? false : previewAll;
		}
		return false;
	}
}
