package neo.xredsys.presentation;

import com.drasatia.classification.TaggingRegistry;
import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.presentation.uriresolver.URIResolver;
import com.drasatia.schedule.OccurrenceHelper;

import neo.xredsys.api.ObjectLoader;
import neo.xredsys.presentation.list.ListManagerFacade;

/**
 * This implementation of PresentationLoader is the one to use when in
 * server-mode.<br>
 *
 * To use this class you need to set the various Managers that this loader
 * manages. Those that are managed are:
 * <ul>
 * <li>ArticlePresentationManager</li>
 * <li>PresentationPoolManager</li>
 * <li>PresentationSectionManager</li>
 * <li>PresentationListManager</li>
 * <li>UserPresentationManager</li>
 * <li>ListManagerFacade</li>
 * </ul>
 *
 * <p>
 * <b>Note</b> that the PresentationPoolManager is looked up as follows: if the
 * {@link ThreadLocalPresentationLoader} provides another
 * {@link PresentationLoader}, that loader's PresentationPoolManager is returned;
 * otherwise the one set in this instance is returned.
 */
public class ApplicationPresentationLoader extends AbstractPresentationLoader {

	/**
	 * Set through setters before start. doStartService needs the article, pool, user and list
	 * managers to be non-null.
	 */
	private ArticlePresentationManager mArticlePresentationManager;
	private PresentationPoolManager mPresentationPoolManager;
	private PresentationSectionManager mPresentationSectionManager;
	private PresentationListManager mPresentationListManager;
	private UserPresentationManager mUserPresentationManager;
	private URIResolver mURIResolver;
	private ListManagerFacade mListManagerFacade;
	private TaggingRegistry mTaggingRegistry;
	private OccurrenceHelper mOccurrenceHelper;
	private ObjectLoader mObjectLoader;

	/**
	 * Hands this loader to the managers. The casts require an
	 * ApplicationArticlePresentationManager and an ApplicationPresentationPoolManager; other
	 * implementations fail with ClassCastException at startup. The pool manager is fetched through
	 * the thread-local lookup, so on a thread carrying another loader, that loader's pool manager
	 * receives this loader.
	 */
	@Override
	public void doStartService() throws Exception {
		super.doStartService();
		((ApplicationArticlePresentationManager) getArticlePresentationManager()).setPresentationLoader(this);
		((ApplicationPresentationPoolManager) getPresentationPoolManager()).setPresentationLoader(this);
		getUserPresentationManager().setPresentationLoader(this);
		getPresentationListManager().setPresentationLoader(this);
	}

	@Override
	public ArticlePresentationManager getArticlePresentationManager() {
		return mArticlePresentationManager;
	}

	/**
	 * Set the ArticlePresentationManager to use
	 * 
	 * @param pArticlePresentationManager
	 */
	public void setArticlePresentationManager(ArticlePresentationManager pArticlePresentationManager) {
		mArticlePresentationManager = pArticlePresentationManager;
	}

	@Override
	public PresentationPoolManager getPresentationPoolManager() {
		// A per-thread loader other than this one takes precedence, so code running under another
		// loader sees that loader's pool manager. The check uses equals, so a loader equal to this
		// one falls back to the field.
		PresentationLoader requestLoader = ThreadLocalPresentationLoader.getPresentationLoader();
		return ((requestLoader != null && !(this.equals(requestLoader))) ? requestLoader.getPresentationPoolManager() : mPresentationPoolManager);
	}

	/**
	 * Set the PresentationPoolManager to use
	 * 
	 * @param pPresentationPoolManager
	 */
	public void setPresentationPoolManager(PresentationPoolManager pPresentationPoolManager) {
		mPresentationPoolManager = pPresentationPoolManager;
	}

	@Override
	public PresentationSectionManager getPresentationSectionManager() {
		return mPresentationSectionManager;
	}

	/**
	 * Set the PresentationSectionManager to use
	 * 
	 * @param pPresentationSectionManager
	 */
	public void setPresentationSectionManager(PresentationSectionManager pPresentationSectionManager) {
		mPresentationSectionManager = pPresentationSectionManager;
	}

	@Override
	public PresentationListManager getPresentationListManager() {
		return mPresentationListManager;
	}

	/**
	 * Set the PresentationListManager to be used
	 * 
	 * @param pPresentationListManager
	 */
	public void setPresentationListManager(PresentationListManager pPresentationListManager) {
		mPresentationListManager = pPresentationListManager;
	}

	@Override
	public UserPresentationManager getUserPresentationManager() {
		return mUserPresentationManager;
	}

	/**
	 * Set the UserPresentationManager to be used
	 * 
	 * @param pUserPresentationManager
	 */
	public void setUserPresentationManager(UserPresentationManager pUserPresentationManager) {
		mUserPresentationManager = pUserPresentationManager;
	}

	@Override
	public URIResolver getURIResolver() {
		return mURIResolver;
	}

	/**
	 * Set the URIResolver to be used
	 * 
	 * @param pURIResolver
	 */
	public void setURIResolver(URIResolver pURIResolver) {
		mURIResolver = pURIResolver;
	}

	@Override
	public ListManagerFacade getListManagerFacade() {
		return mListManagerFacade;
	}

	/**
	 * Set the ListManagerFacade to be used.
	 * 
	 * @param pListManagerFacade
	 */
	public void setListManagerFacade(ListManagerFacade pListManagerFacade) {
		mListManagerFacade = pListManagerFacade;
	}

	@Override
	public TaggingRegistry getTaggingRegistry() {
		return mTaggingRegistry;
	}

	/**
	 * Set the TaggingRegistry to be used.
	 * 
	 * @param pTaggingRegistry
	 */
	public void setTaggingRegistry(TaggingRegistry pTaggingRegistry) {
		mTaggingRegistry = pTaggingRegistry;
	}

	@Override
	public OccurrenceHelper getOccurrenceHelper() {
		return mOccurrenceHelper;
	}

	/**
	 * Set the OccurrenceHelper to be used.
	 * 
	 * @param pOccurrenceHelper
	 */
	public void setOccurrenceHelper(OccurrenceHelper pOccurrenceHelper) {
		mOccurrenceHelper = pOccurrenceHelper;
	}

	@Override
	public ObjectLoader getObjectLoader() {
		return mObjectLoader;
	}

	/**
	 * Set the ObjectLoader to be used.
	 * 
	 * @param pObjectLoader
	 */
	public void setObjectLoader(ObjectLoader pObjectLoader) {
		mObjectLoader = pObjectLoader;
	}
}
