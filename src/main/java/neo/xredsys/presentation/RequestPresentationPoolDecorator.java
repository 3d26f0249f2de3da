package neo.xredsys.presentation;

import com.drasatia.servlet.ThreadLocalServletRequest;

import javax.servlet.ServletRequest;

/**
 * Decorator that adds the ServletRequest read via the
 * ThreadLocalServletRequest to the decorator.
 * 
 */
public class RequestPresentationPoolDecorator extends PresentationPoolDecorator {

	/**
	 * {@inheritDoc}
	 */
	public RequestPresentationPoolDecorator(final PresentationPool pPresentationPool) {
		super(pPresentationPool);
	}

	/**
	 * Read the current request object.
	 * 
	 * @return The current ServletRequest object.
	 */
	protected ServletRequest getServletRequest() {
		// Read on every call, so it reflects the request bound to the calling thread at that time.
		return ThreadLocalServletRequest.getServletRequest();
	}

}
