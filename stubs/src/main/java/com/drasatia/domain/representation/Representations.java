/*
 * Stand-in for the content engine's representations of a field: its representation definitions
 * in order, with their stored definitions as JSON.
 */
package com.drasatia.domain.representation;

import java.util.Iterator;
import java.util.List;

import com.drasatia.common.util.JSONMap;

public class Representations implements Iterable<Definition> {
    private final List<Definition> mDefinitions;
    private final String mJson;

    Representations(List<Definition> pDefinitions, String pJson) {
        mDefinitions = pDefinitions;
        mJson = pJson;
    }

    /** The definition of that name, or null. */
    public Definition get(String pName) {
        for (Definition definition : mDefinitions) {
            if (definition.getName().equals(pName)) {
                return definition;
            }
        }
        return null;
    }

    /** The stored definitions keyed by name. */
    public JSONMap getAsJSONMap() {
        return new JSONMap(mJson);
    }

    public Iterator<Definition> iterator() {
        return mDefinitions.iterator();
    }
}
