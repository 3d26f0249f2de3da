/*
 * Stand-in for the content engine's area of a layout group: its items, each with its own options,
 * and the area's options, read from a stored {"options":{...}, "items":[...]}.
 */
package com.drasatia.domain.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.drasatia.domain.ContentSummary;
import com.drasatia.domain.MapPropertyDescriptor;
import com.drasatia.domain.Property;
import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.IOAtom;
import neo.xredsys.api.IOHashKey;

public class Area implements Iterable<Property<Element>> {
    private final AreaDescriptor mDescriptor;
    private final List<Property<Element>> mItems = new ArrayList<Property<Element>>();
    private final Map<String, Object> mOptions;

    /**
     * Items: {"article":100, "type":..., "TITLE":"override", "options":{...}} (a teaser),
     * {"list":201, "type":..., "options":{...}} (a list teaser) or {"group":{...}, "options":{...}}.
     */
    Area(AreaDescriptor pDescriptor, JsonNode pStored, Map<String, GroupDescriptor> pGroupDescriptors,
         int pPublicationId) {
        mDescriptor = pDescriptor;
        for (JsonNode item : pStored.path("items")) {
            Element element;
            if (item.has("group")) {
                element = new Group(item.get("group"), pGroupDescriptors, pPublicationId);
            } else if (item.has("list")) {
                element = new ListTeaser(new TeaserDescriptor(item.path("type").asText("list"), new ArrayList<>()),
                    new IOHashKey(IOAtom.ObjectType.pool, item.path("list").asInt(), pPublicationId).toURI());
            } else {
                ContentSummary summary = ContentSummary.read(item);
                element = new Teaser(new TeaserDescriptor(item.path("type").asText(
                    summary.getDescriptor().getContentType()), summary.getDescriptor()), summary);
            }
            mItems.add(new Property<Element>(element,
                readOptions(pDescriptor.getOptionPropertyDescriptor(), item.path("options"))));
        }
        mOptions = readOptions(pDescriptor.getOptionPropertyDescriptor("current"), pStored.path("options"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> readOptions(MapPropertyDescriptor pDescriptor, JsonNode pStored) {
        Map<String, Object> options = (Map<String, Object>) pDescriptor.read(pStored);
        return options == null ? new HashMap<String, Object>() : options;
    }

    public AreaDescriptor getDescriptor() {
        return mDescriptor;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public Iterator<Property<Element>> iterator() {
        return mItems.iterator();
    }
}
