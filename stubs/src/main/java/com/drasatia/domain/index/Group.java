/*
 * Stand-in for the content engine's layout group of an index page: its group definition, its
 * areas in definition order and its options, read from a pool's stored "elements":
 * {"type":"frontpage", "options":{...}, "areas":{"main":{"options":{...}, "items":[...]}}}.
 */
package com.drasatia.domain.index;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import neo.xredsys.content.layout.LayoutGroupDefinitionManager;

public class Group implements Element {
    private final GroupDescriptor mDescriptor;
    private final List<Area> mAreas = new ArrayList<Area>();
    private final Map<String, Object> mOptions;

    /** The layout tree of a pool in the publication, with the publication's group definitions. */
    public static Group read(JsonNode pElements, int pPublicationId) {
        return new Group(pElements, new LayoutGroupDefinitionManager().getLayoutGroupDescriptors(pPublicationId),
                         pPublicationId);
    }

    /** A group of a type with no definition gets the areas it stores, without option descriptors. */
    Group(JsonNode pStored, Map<String, GroupDescriptor> pGroupDescriptors, int pPublicationId) {
        String type = pStored.path("type").asText();
        GroupDescriptor descriptor = pGroupDescriptors.get(type);
        if (descriptor == null) {
            ObjectNode definition = JsonNodeFactory.instance.objectNode().put("name", type);
            for (Iterator<String> names = pStored.path("areas").fieldNames(); names.hasNext();) {
                definition.withArray("areas").addObject().put("name", names.next());
            }
            descriptor = new GroupDescriptor(definition);
        }
        mDescriptor = descriptor;
        for (AreaDescriptor area : descriptor.getAreaDescriptors()) {
            mAreas.add(new Area(area, pStored.path("areas").path(area.getName()), pGroupDescriptors, pPublicationId));
        }
        mOptions = Area.readOptions(descriptor.getOptionsDescriptor(), pStored.path("options"));
    }

    public GroupDescriptor getDescriptor() {
        return mDescriptor;
    }

    public List<Area> getAreas() {
        return mAreas;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }
}
