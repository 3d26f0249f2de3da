/*
 * Forwards every PresentationElement call to the element given at construction, so subclasses
 * override only the methods whose results they change and inherit the rest unchanged.
 */
package neo.xredsys.presentation;

import java.util.List;
import java.util.Map;

public abstract class PresentationElementDecorator implements PresentationElement {
	
	/**
	 * Set once in the constructor and never checked; a null here makes every forwarded call throw
	 * NullPointerException.
	 */
	private PresentationElement mWrappedElement;

	public PresentationElementDecorator (PresentationElement pWrappedElement) {
		this.mWrappedElement = pWrappedElement;
	}
	
	/**
	 * Subclasses reach the wrapped element through this to combine its results with their own.
	 */
	protected PresentationElement getWrappedElement() {
		return this.mWrappedElement;
	}
	
	@Override
	public PresentationArticle getContent() {
		return this.getWrappedElement().getContent();
	}


	@Override
	public Map<String, PresentationElement> getAreas() {
		return this.getWrappedElement().getAreas();
	}


	@Override
	public Map<String, Object> getOptions() {
		return this.getWrappedElement().getOptions();
	}


	@Override
	public List<PresentationElement> getItems() {
		return this.getWrappedElement().getItems();
	}


	@Override
	public List<String> getKeys() {
		return this.getWrappedElement().getKeys();
	}


	@Override
	public Map<String, PresentationProperty<?>> getFields() {
		return this.getWrappedElement().getFields();
	}


	@Override
	public PresentationElement getParent() {
		return this.getWrappedElement().getParent();
	}


	@Override
	public String getType() {
		return this.getWrappedElement().getType();
	}
	
	
}
