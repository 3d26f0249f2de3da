/*
 * Stand-in for the content engine's layout group definition: the group type name, its areas, its
 * option descriptors and its modules, read from an entry of the content store's layouts:
 * {"name":"frontpage", "publication":1, "areas":[...], "options":[...], "modules":[...]}.
 */
package com.drasatia.domain.index;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.drasatia.domain.MapPropertyDescriptor;
import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.stub.StoredValues;

public class GroupDescriptor {
    private final String mName;
    private final List<AreaDescriptor> mAreaDescriptors = new ArrayList<AreaDescriptor>();
    private final MapPropertyDescriptor mOptionsDescriptor;
    private final List<Module> mModules;

    public GroupDescriptor(JsonNode pDefinition) {
        mName = pDefinition.path("name").asText();
        for (JsonNode area : pDefinition.path("areas")) {
            mAreaDescriptors.add(new AreaDescriptor(area.path("name").asText(), area.path("options")));
        }
        mOptionsDescriptor = AreaDescriptor.options(mName, pDefinition.path("options"));
        mModules = StoredValues.modules(pDefinition.path("modules"));
    }

    public String getName() {
        return mName;
    }

    public List<AreaDescriptor> getAreaDescriptors() {
        return mAreaDescriptors;
    }

    public MapPropertyDescriptor getOptionsDescriptor() {
        return mOptionsDescriptor;
    }

    /** The modules with that namespace and name, in their declared order. */
    public List<Module> getModules(URI pNamespace, String pName) {
        return StoredValues.modules(mModules, pNamespace, pName);
    }
}
