package neo.xredsys.presentation;

import com.drasatia.classification.TaggingRegistry;
import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.presentation.uriresolver.URIResolver;
import com.drasatia.schedule.OccurrenceHelper;

import neo.xredsys.api.ObjectLoader;
import neo.xredsys.presentation.list.ListManagerFacade;

import org.apache.commons.lang.Validate;

/**
 * Request based presentation loader. It uses its own pool and article
 * managers and delegates the other lookups to the application presentation
 * loader.
 * 
 */
public class RequestPresentationLoader extends
		AbstractPresentationLoader {

	/**
	 * Reference to the {@link PresentationPoolManager}.
	 */
	private PresentationPoolManager mPresentationPoolManager;

	/**
	 * The ApplicationPresentationLoader.
	 */
	private PresentationLoader mApplicationPresentationLoader;

	/**
	 * Reference to the {@link ArticlePresentationManager} to use.
	 */
	private ArticlePresentationManager mArticlePresentationManager;
	
	/**
	 * Set by setObjectLoader and not checked at start.
	 */
	private ObjectLoader mObjectLoader;

	/**
	 * {@inheritDoc}
	 * 
	 * Registers itself with the {@link ThreadLocalPresentationLoader}.
	 */
	@Override
	public void doStartService() throws Exception {
		// Checked before the superclass starts, so a missing application loader fails start early.
		Validate.notNull(getApplicationPresentationLoader(), "You may not have a null ApplicationPresentationLoader");

		// Registration with the thread-local happens only after the superclass start succeeds.
		super.doStartService();

		// register with the thread local
		ThreadLocalPresentationLoader.setPresentationLoader(this);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * De-registers itself with the {@link ThreadLocalPresentationLoader}.
	 */
	public void doStopService() throws Exception {
		// unregister with the thread local
		ThreadLocalPresentationLoader.setPresentationLoader(null);
	}

	/**
	 * Sets the {@link PresentationPoolManager} to use.
	 * 
	 * @param pPresentationPoolManager
	 *                The PresentationPoolManager to use.
	 */
	public void setPresentationPoolManager(final PresentationPoolManager pPresentationPoolManager) {
		// Neither the pool manager nor the article manager is checked at start.
		this.mPresentationPoolManager = pPresentationPoolManager;
	}

	/**
	 * Returns the {@link PresentationPoolManager} to use.
	 * 
	 * @return The {@link PresentationPoolManager} to use.
	 */
	@Override
	public PresentationPoolManager getPresentationPoolManager() {
		return mPresentationPoolManager;
	}

	/**
	 * Return the ApplicationPresentationLoader to use.
	 * 
	 * @return the ApplicationPresentationLoader
	 */
	public PresentationLoader getApplicationPresentationLoader() {
		return mApplicationPresentationLoader;
	}

	/**
	 * Sets the ApplicationPresentationLoader to use when looking up any
	 * PresentationObjects. It is used for any PresentationObject that this
	 * RequestPresentationLoader does not decorate.
	 * 
	 * @param pApplicationPresentationLoader
	 *                the ApplicationPresentationLoader
	 */
	public void setApplicationPresentationLoader(final PresentationLoader pApplicationPresentationLoader) {
		this.mApplicationPresentationLoader = pApplicationPresentationLoader;
	}
	
	public void setObjectLoader(ObjectLoader pObjectLoader) {
		mObjectLoader = pObjectLoader;
	}
	
	@Override
	protected ObjectLoader getObjectLoader() {
		return mObjectLoader;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ArticlePresentationManager getArticlePresentationManager() {
		return mArticlePresentationManager;
	}

	/**
	 * Sets the manager to use for retrieving and decorating articles.
	 * 
	 * @param pArticlePresentationManager
	 *                the {@link ArticlePresentationManager} to use.
	 */
	public void setArticlePresentationManager(final ArticlePresentationManager pArticlePresentationManager) {
		this.mArticlePresentationManager = pArticlePresentationManager;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PresentationSectionManager getPresentationSectionManager() {
		// Sections, lists, users, URI resolving, list facade, tagging and occurrences all come
		// from the application loader. Only pools, articles and the object loader are held by this
		// loader.
		return getApplicationPresentationLoader().getPresentationSectionManager();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PresentationListManager getPresentationListManager() {
		return getApplicationPresentationLoader().getPresentationListManager();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public UserPresentationManager getUserPresentationManager() {
		return getApplicationPresentationLoader().getUserPresentationManager();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public URIResolver getURIResolver() {
		return getApplicationPresentationLoader().getURIResolver();
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
    public ListManagerFacade getListManagerFacade() {
		return getApplicationPresentationLoader().getListManagerFacade();
    }

	@Override
	public TaggingRegistry getTaggingRegistry() {
		return getApplicationPresentationLoader().getTaggingRegistry();
	}

	@Override
	public OccurrenceHelper getOccurrenceHelper() {
		return getApplicationPresentationLoader().getOccurrenceHelper();
	}
}
