/*
 * Stand-in for the content engine's tag structure: a scheme URI whose tags are the tags with
 * identifiers under "<scheme>/", read from an entry of the content store's tagStructures:
 * {"scheme":"tag:demo.example,2024:topics", "name":"Topics", "description":...}.
 */
package com.drasatia.classification;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public class TagStructure {
    private final TaggingRegistry mRegistry;
    private final URI mScheme;
    private final String mName;
    private final String mDescription;

    TagStructure(TaggingRegistry pRegistry, JsonNode pStored) {
        mRegistry = pRegistry;
        mScheme = URI.create(pStored.path("scheme").asText());
        mName = pStored.path("name").asText(null);
        mDescription = pStored.path("description").asText(null);
    }

    public URI getScheme() {
        return mScheme;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    /** The root tags of the structure: its tags without a parent, in stored order. */
    public List<Tag> getChildren() {
        List<Tag> children = new ArrayList<Tag>();
        for (Tag tag : mRegistry.getTags()) {
            if (tag.getParentIdentifier() == null && tag.getIdentifier().toString().startsWith(mScheme + "/")) {
                children.add(tag);
            }
        }
        return children;
    }
}
