/*
 * Stand-in for the content engine's multiple selection property descriptor: several values
 * chosen from declared options (stored as a JSON array or as "a,b" text).
 */
package com.drasatia.domain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;

import neo.util.article.FieldUtils;

public class MultipleSelectionPropertyDescriptor extends SelectionPropertyDescriptor {
    private static final long serialVersionUID = 1L;

    public MultipleSelectionPropertyDescriptor(String pName, List<EnumerationOption> pOptions, String pMimetype,
                                               List<Module> pModules) {
        super(pName, pOptions, pMimetype, pModules);
    }

    @Override
    public Object read(JsonNode pStored) {
        if (pStored == null || pStored.isNull() || pStored.isMissingNode()) {
            return null;
        }
        return readValues(pStored);
    }

    /**
     * The chosen values of a stored JSON array or "a,b" text.
     */
    public static List<Object> readValues(JsonNode pStored) {
        List<Object> values = new ArrayList<Object>();
        if (pStored.isArray()) {
            for (JsonNode value : pStored) {
                values.add(value.asText());
            }
        } else {
            values.addAll(Arrays.asList(FieldUtils.getEnumeration(pStored.asText())));
        }
        return values;
    }
}
