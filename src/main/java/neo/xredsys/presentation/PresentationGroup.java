/*
 * Builds a read-only presentation view of an index group: its areas, kept in the group's order and
 * keyed by area name, plus a merged options map. Before any area is built, every list teaser in
 * the group is numbered so that several teasers pointing at the same list get consecutive
 * positions in it. The numbering uses a map of last-used index per list URI, which a caller may
 * pass in to carry the count across groups. Caller options go first into a case-insensitive map
 * and are then overridden by the group's own options once handleOptions has processed them. Items
 * and fields are always empty; content is reached through the areas.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.Property;
import com.drasatia.domain.PropertyDescriptor;
import com.drasatia.domain.index.Area;
import com.drasatia.domain.index.Element;
import com.drasatia.domain.index.Group;
import com.drasatia.domain.index.ListTeaser;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;

class PresentationGroup extends AbstractPresentationElement {
    private final Map<String, PresentationElement> mAreas;
    private final Map<String, Object> mOptions;
    private final List<String> mKeys;

    public PresentationGroup(Group pGroup, int pPublicationId, PresentationFieldTranslator<PropertyDescriptor> pTranslator) {
        // No parent, no inherited options and no shared index map, so teaser numbering for this
        // group starts again at 0.
        this(pGroup, null, null, pPublicationId, null, pTranslator);
    }

    public PresentationGroup(Group pGroup, Map<String, Object> pOptions, PresentationElement pParent,
                             int pPublicationId, Map<URI, Integer> pCurrentListIndices, PresentationFieldTranslator<PropertyDescriptor> pTranslator) {
        super(pGroup.getDescriptor().getName(), pParent, pPublicationId);

        // A null map means a fresh count; passing the same map to several groups continues the
        // numbering across them.
        final Map<URI,Integer> listIndices = pCurrentListIndices == null ? new HashMap<URI, Integer>() : pCurrentListIndices;

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Group of type "
                    + pGroup.getDescriptor().getName() + " has "
                    + pGroup.getDescriptor().getAreaDescriptors().size()
                    + " area descriptors");
        }

        Map<String, PresentationElement> areas = new LinkedHashMap<String, PresentationElement>();
        List<String> keys = new ArrayList<String>();

        // Runs before the areas are created, so each ListTeaser already carries its index when
        // PresentationArea is built from it.
        setAllListTeaserIndices(pGroup, listIndices);

        for (Area area : pGroup.getAreas()) {
            String areaName = area.getDescriptor().getName();
            // Keys record names in area order; a repeated area name is listed twice here, but the
            // later area replaces the earlier one in the map.
            keys.add(areaName);
            PresentationElement presentationArea = new PresentationArea(area, this, pPublicationId, listIndices, pTranslator);
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Descriptor " + areaName + " has "
                        + presentationArea.getItems().size() + " elements ");
            }
            areas.put(areaName, presentationArea);
        }

        mAreas = Collections.unmodifiableMap(areas);
        mKeys = Collections.unmodifiableList(keys);

        Map<String, Object> options = new CaseInsensitiveMap();
        if (pOptions != null) {
            options.putAll(pOptions);
        }

        // Copied so handleOptions works on a separate map from the group's; putting it last lets a
        // group option override a caller option with the same key, compared without regard to
        // case.
        Map<String, Object> groupOptions = new HashMap<String, Object>(pGroup.getOptions());
        handleOptions(groupOptions, pGroup.getDescriptor().getOptionsDescriptor(), pTranslator);
        options.putAll(groupOptions);
        mOptions = Collections.unmodifiableMap(options);
    }

    public List<PresentationElement> getItems() {
        return Collections.emptyList();
    }

    public List<String> getKeys() {
        return mKeys;
    }

    public Map<String, PresentationElement> getAreas() {
        return mAreas;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public Map<String, PresentationProperty<?>> getFields() {
        return Collections.emptyMap();
    }

    public String toString() {
        return String.format(
                TO_STRING_FORMAT,
                getType(), "none", 0, mKeys, getFields().keySet(), mOptions.keySet());
    }

    /**
     * Walks areas in order and gives each ListTeaser the next index for its list URI: the first
     * teaser of list A gets 0, the second gets 1, and the first teaser of list B gets 0. The map
     * is updated in place, so a caller-supplied map keeps the new values.
     */
    private void setAllListTeaserIndices(Group pGroup, Map<URI,Integer> pCurrentListIndices) {
        for (Area area : pGroup.getAreas()) {
            for (Property<Element> property : area) {
                Element element = property.getValue();
                if(element instanceof ListTeaser) {
                    ListTeaser currentListTeaser = (ListTeaser) element;
                    Integer lastIndex = pCurrentListIndices.get(currentListTeaser.getListURI());
                    int currentIndex = lastIndex == null ? 0 : lastIndex + 1;
                    currentListTeaser.setIndex(currentIndex);
                    pCurrentListIndices.put(currentListTeaser.getListURI(), currentIndex);
                }
            }
        }
    }
}
