/*
 * Stand-in for the content engine's descriptor of a layout group area: its name and its option
 * descriptors ("current" for the area's own options, "item" for the options of each item), read
 * from {"name":"main", "options":{"current":[...], "item":[...]}}.
 */
package com.drasatia.domain.index;

import java.util.ArrayList;
import java.util.List;

import com.drasatia.domain.MapPropertyDescriptor;
import com.drasatia.domain.PropertyDescriptor;
import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;

public class AreaDescriptor {
    private final String mName;
    private final JsonNode mOptions;

    public AreaDescriptor(String pName, JsonNode pOptions) {
        mName = pName;
        mOptions = pOptions;
    }

    public String getName() {
        return mName;
    }

    /** The descriptor of the options of each item in the area. */
    public MapPropertyDescriptor getOptionPropertyDescriptor() {
        return getOptionPropertyDescriptor("item");
    }

    /** The named option descriptor ("current": the area's own options); empty when not defined. */
    public MapPropertyDescriptor getOptionPropertyDescriptor(String pName) {
        return options(pName, mOptions.path(pName));
    }

    static MapPropertyDescriptor options(String pName, JsonNode pDefinitions) {
        List<PropertyDescriptor> children = new ArrayList<PropertyDescriptor>();
        for (JsonNode definition : pDefinitions) {
            children.add(PropertyDescriptor.define(definition));
        }
        return new MapPropertyDescriptor(pName, children, null, new ArrayList<Module>());
    }
}
