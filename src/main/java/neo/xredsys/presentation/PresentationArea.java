/*
 * Presents one index-page area as a read-only element that holds an ordered list of items and its
 * options, with no sub-areas, keys or fields. The first constructor turns each property of the
 * area into a group, list teaser or teaser element, each with its own processed options. The
 * second wraps ready-made items under a given type with no options.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.Property;
import com.drasatia.domain.PropertyDescriptor;
import com.drasatia.domain.index.Area;
import com.drasatia.domain.index.Element;
import com.drasatia.domain.index.Group;
import com.drasatia.domain.index.ListTeaser;
import com.drasatia.domain.index.Teaser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.Validate;

class PresentationArea extends AbstractPresentationElement {

    private final List<PresentationElement> mItems;
    private final Map<String, Object> mOptions;

    public PresentationArea(Area pArea, PresentationElement pParent, int pPublicationId, Map<URI, Integer> pCurrentListIndices, PresentationFieldTranslator<PropertyDescriptor> pTranslator) {
        super(pArea.getDescriptor().getName(), pParent, pPublicationId);
        List<PresentationElement> items = new ArrayList<PresentationElement>();

        // Each property pairs an element with its options; groups also receive the shared
        // list-index map and the translator, while teasers do not.
        for (Property<Element> property : pArea) {
            Element element = property.getValue();
            // Item options go into a case-insensitive copy, so a lookup for "style" matches a key
            // stored as "Style"; the area options below use a plain HashMap and stay
            // case-sensitive.
            Map<String, Object> options = new CaseInsensitiveMap(property.getOptions());
            handleOptions(options, pArea.getDescriptor().getOptionPropertyDescriptor(), pTranslator);
            // The first matching type wins, and an element that is none of the three is left out,
            // so there can be fewer items than properties.
            if (element instanceof Group) {
                items.add(new PresentationGroup((Group) element, options, this, pPublicationId, pCurrentListIndices, pTranslator));
            } else if (element instanceof ListTeaser) {
                items.add(new PresentationListTeaser((ListTeaser) element, options, this, pPublicationId));
            } else if (element instanceof Teaser) {
                items.add(new PresentationTeaser((Teaser) element, options, this, pPublicationId));
            }
        }

        Map<String, Object> areaOptions = new HashMap<String, Object>(pArea.getOptions());
        // Unlike the item options, the area options are processed against the option descriptor
        // looked up under the name current.
        handleOptions(areaOptions, pArea.getDescriptor().getOptionPropertyDescriptor("current"), pTranslator);
        mOptions = Collections.unmodifiableMap(areaOptions);
        mItems = Collections.unmodifiableList(items);
    }

    /**
     * Creates an area of the given type holding the given items and no options.
     */
    public PresentationArea(String pType, List<PresentationElement> pItems, PresentationElement pParent, int pPublicationId) {
        super(pType, pParent, pPublicationId);
        Validate.notNull(pType, "Type may not be null");
        Validate.notNull(pItems, "Items may not be null");
        mOptions = Collections.unmodifiableMap(Collections.<String, Object>emptyMap());
        // The list is wrapped, not copied, so later changes the caller makes to pItems show
        // through.
        mItems = Collections.unmodifiableList(pItems);
    }

    @Override
    public List<PresentationElement> getItems() {
        return mItems;
    }

    @Override
    public String toString() {
        // Only the type, the item count and the option keys vary; the other slots are fixed
        // placeholders.
        return String.format(TO_STRING_FORMAT, getType(), "none", mItems.size(), "[]", "[]", mOptions.keySet());
    }

    @Override
    public Map<String, PresentationElement> getAreas() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Object> getOptions() {
        return mOptions;
    }

    @Override
    public List<String> getKeys() {
        return Collections.emptyList();
    }

    @Override
    public Map<String, PresentationProperty<?>> getFields() {
        return Collections.emptyMap();
    }
}
