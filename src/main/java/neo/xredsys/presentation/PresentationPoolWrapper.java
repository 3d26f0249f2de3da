/*
 * Wraps a pool so that templates walking its root element see only live items. The root, every
 * area and every kept item are wrapped again in PresentationElementWrapper, so the filter applies
 * at each depth of the tree. Liveness is checked per item and can be widened by a preview-all flag
 * stored on the current thread's servlet request.
 */
package neo.xredsys.presentation;

import com.drasatia.servlet.ThreadLocalServletRequest;

import java.util.Collections;
import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Decorator for limiting access to a presentation pool based on if the pool's
 * content is live or not.
 */
public class PresentationPoolWrapper extends PresentationPoolDecorator {

    public PresentationPoolWrapper(PresentationPool pPresentationPool) {
        super(pPresentationPool);
    }

    @Override
    protected PresentationElement decorateRootElement(PresentationElement pRootElement) {
        // wrap the root element
        return new PresentationElementWrapper(pRootElement);
    }
    
    private static class PresentationElementWrapper 
    extends OnDemandPresentationElementDecorator {

        public PresentationElementWrapper(PresentationElement pWrappedElement) {
            super(pWrappedElement);
        }
        
        @Override
        protected PresentationElement decorateArea(PresentationElement pArea) {
            // wrap the area
            return new PresentationElementWrapper(pArea);
        }
        
        @Override
        protected List<? extends PresentationElement> decorateItem(PresentationElement pElement) {
            // Returning an empty list drops the item from what the template iterates. A live item
            // comes back as a one-element list holding its wrapper.
            return isLive(pElement)
                    ? Collections.singletonList(new PresentationElementWrapper(pElement))
                    : Collections.<PresentationElement>emptyList();
        }

        private boolean isLive(PresentationElement pElement) {
        	// An element without content but with keys or child items counts as live.
        	if ((!pElement.getKeys().isEmpty() || !pElement.getItems().isEmpty()) && pElement.getContent() == null) {
        		return true;
        	} else if (isPreviewingAll() && !(pElement instanceof PresentationListTeaser)) {
	            return true;
        	} else {
        		PresentationArticle content = pElement.getContent();
	            // Example: a PresentationListTeaser with no keys, no items and null content is
	            // never live.
	            return content != null && content.isLive();
        	}
        }
        
        @Override
        public String toString() {
            return new ToStringBuilder(this)
                .append("wrappedElement", getWrappedElement())
                .toString();
        }
        
    }

    static boolean isPreviewingAll() {
        ServletRequest servletRequest = ThreadLocalServletRequest.getServletRequest();
        if (servletRequest != null) {
            // The attribute is read on every call. A missing attribute, or no request bound to the
            // thread, means false.
            Boolean previewAll = (Boolean)servletRequest.getAttribute("com.drasatia.context.previewAll");
            return previewAll == null ? false : previewAll.booleanValue();
        } else {
            return false;
        }
    }

}
