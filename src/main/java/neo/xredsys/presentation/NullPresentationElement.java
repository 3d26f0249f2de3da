package neo.xredsys.presentation;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Null object implementation of the {@link PresentationElement} interface. Use
 * this class instead of <code>null</code> to avoid having to do null-checks.
 * The null-implementation will answer <code>null</code> or an empty
 * collection to all method calls.
 * 
 */
public class NullPresentationElement implements PresentationElement {
    public PresentationArticle getContent() {
        return null;
    }

    public PresentationElement getParent() {
        return null;
    }

    /**
     * Returns a new mutable map on each call, unlike the other getters. Changes a caller makes are
     * not kept.
     */
    public Map<String,PresentationElement> getAreas() {
        return new HashMap<String,PresentationElement>();
    }

    public Map<String,Object> getOptions() {
        return Collections.emptyMap();
    }

    public String getType() {
        return null;
    }

    public Map<String,PresentationProperty<?>> getFields() {
        return Collections.emptyMap();
    }

    public List<PresentationElement> getItems() {
        return Collections.emptyList();
    }

    public List<String> getKeys() {
        return Collections.emptyList();
    }
}
