package neo.xredsys.presentation;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Defines the foundational building block of a {@link PresentationArticle}. Type specific
 * implementations (not represented by this interface) will implement the methods backing reading a
 * specific type of representation.
 */
public interface PresentationElement extends Serializable {

	/**
	 * May be null. PresentationContentSummaryElement returns null when its key is not an article.
	 */
	PresentationArticle getContent();

	Map<String, PresentationElement> getAreas();

	Map<String, Object> getOptions();

	List<PresentationElement> getItems();

	/**
	 * Gets the key if this element is part of a map structure.
	 */
	List<String> getKeys(); 

	/**
     * Lists the fields of this element.
     *
     * @return The fields of this element.
     */
	Map<String, PresentationProperty<?>> getFields();

	/**
     * Gets the parent of this element.
     *
     * @return The parent.
     */
	PresentationElement getParent();

	/**
	 * PresentationContentSummaryElement returns "content-summary".
	 */
	String getType();
	
}
