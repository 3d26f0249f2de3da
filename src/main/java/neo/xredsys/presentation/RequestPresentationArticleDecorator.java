package neo.xredsys.presentation;

import com.drasatia.servlet.ThreadLocalServletRequest;

import javax.servlet.ServletRequest;

/**
 * Decorator for {@link PresentationArticle}s that require the ServletRequest
 * of the specific request. The ServletRequest is retrieved from the
 * {@link ThreadLocalServletRequest}.
 *
 */
public class RequestPresentationArticleDecorator extends
		PresentationArticleDecorator {

	/**
	 * {@inheritDoc}
	 */
	public RequestPresentationArticleDecorator(final PresentationArticle pPresentationArticle) {
		super(pPresentationArticle);
	}

	/**
	 * Read the ServletRequest from the ThreadLocal.
	 * 
	 * @return The current ServletRequest.
	 */
	protected ServletRequest getServletRequest() {
		// Read on every call, so it returns whatever request is bound to the calling thread at
		// that moment.
		return ThreadLocalServletRequest.getServletRequest();
	}

}
