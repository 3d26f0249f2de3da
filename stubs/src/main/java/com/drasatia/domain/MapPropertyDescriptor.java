/*
 * Stand-in for the content engine's map property descriptor: a structure of child properties
 * (also the option descriptors of layout groups and areas).
 */
package com.drasatia.domain;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;

public class MapPropertyDescriptor extends PropertyDescriptor implements Iterable<PropertyDescriptor> {
    private static final long serialVersionUID = 1L;

    private final List<PropertyDescriptor> mChildren;

    public MapPropertyDescriptor(String pName, List<PropertyDescriptor> pChildren, String pMimetype,
                                 List<Module> pModules) {
        super(pName, Map.class, pMimetype, pModules);
        mChildren = pChildren;
    }

    public Collection<PropertyDescriptor> getChildPropertyDescriptors() {
        return mChildren;
    }

    public Iterator<PropertyDescriptor> iterator() {
        return mChildren.iterator();
    }

    /** A stored map; keys without a child descriptor are kept as plain JSON values. */
    @Override
    public Object read(JsonNode pStored) {
        if (pStored == null || pStored.isNull() || pStored.isMissingNode()) {
            return null;
        }
        Map<String, Object> values = new HashMap<String, Object>();
        for (Iterator<String> names = pStored.fieldNames(); names.hasNext();) {
            String name = names.next();
            PropertyDescriptor child = getChild(name);
            values.put(name, child == null ? neo.xredsys.stub.StoredValues.plain(pStored.get(name))
                                           : child.read(pStored.get(name)));
        }
        return values;
    }

    private PropertyDescriptor getChild(String pName) {
        for (PropertyDescriptor child : mChildren) {
            if (child.getName().equalsIgnoreCase(pName)) {
                return child;
            }
        }
        return null;
    }
}
