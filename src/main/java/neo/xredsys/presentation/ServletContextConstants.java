package neo.xredsys.presentation;

/**
 * This interface is used to register a set of xrdSys defined servletcontext
 * attributes.
 *
 * These are associated with Presentation Loaders. This is a
 * convenience interface to be implemented by Servlets needing this
 * information.
 *
 */
public interface ServletContextConstants {

	/**
	 * Attribute associated with a {@link PresentationLoader}.
	 */
	public static final String PRESENTATION_LOADER = "com.drasatia.presentation.PresentationLoader";

	/**
	 * Attribute associated with a {@link ArticlePresentationManager}.
	 */
	public static final String PRESENTATION_MANAGER_ARTICLE = "com.drasatia.presentation.ArticlePresentationManager";

	/**
	 * Attribute associated with a {@link PresentationPoolManager}.
	 */
	public static final String PRESENTATION_MANAGER_POOL = "com.drasatia.presentation.PoolPresentationManager";

	/**
	 * Attribute associated with a {@link ArticlePresentationManager}.
	 */
	public static final String PRESENTATION_MANAGER_SECTION = "com.drasatia.presentation.ArticlePresentationManager";

}
