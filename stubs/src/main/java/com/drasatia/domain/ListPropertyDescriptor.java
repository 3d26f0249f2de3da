/*
 * Stand-in for the content engine's list property descriptor: a list of values of one element
 * descriptor.
 */
package com.drasatia.domain;

import java.util.ArrayList;
import java.util.List;

import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;

public class ListPropertyDescriptor extends PropertyDescriptor {
    private static final long serialVersionUID = 1L;

    private final PropertyDescriptor mElementDescriptor;

    public ListPropertyDescriptor(String pName, PropertyDescriptor pElementDescriptor, String pMimetype,
                                  List<Module> pModules) {
        super(pName, List.class, pMimetype, pModules);
        mElementDescriptor = pElementDescriptor;
    }

    public PropertyDescriptor getElementDescriptor() {
        return mElementDescriptor;
    }

    @Override
    public Object read(JsonNode pStored) {
        if (pStored == null || pStored.isNull() || pStored.isMissingNode()) {
            return null;
        }
        List<Object> values = new ArrayList<Object>();
        for (JsonNode element : pStored) {
            values.add(mElementDescriptor.read(element));
        }
        return values;
    }
}
