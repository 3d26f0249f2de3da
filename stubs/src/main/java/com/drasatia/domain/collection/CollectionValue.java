/*
 * Stand-in for the content engine's collection value: a value picked from a collection, with the
 * URI of its origin (a section, a tag, a tag structure or anything else), read from a stored
 * {"origin":..., "value":...}.
 */
package com.drasatia.domain.collection;

import java.io.Serializable;
import java.net.URI;

import com.fasterxml.jackson.databind.JsonNode;

public class CollectionValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private final URI mOrigin;
    private final String mValue;

    public CollectionValue(URI pOrigin, String pValue) {
        mOrigin = pOrigin;
        mValue = pValue;
    }

    public static CollectionValue read(JsonNode pStored) {
        return new CollectionValue(pStored.hasNonNull("origin") ? URI.create(pStored.path("origin").asText()) : null,
                                   pStored.path("value").asText(null));
    }

    public URI getOrigin() {
        return mOrigin;
    }

    public String getValue() {
        return mValue;
    }
}
