/*
 * Stand-in for the content engine's tag: identifier, name, description, parent and children,
 * read from an entry of the content store's tags: {"id":"tag:demo.example,2024:topics/sport",
 * "name":"Sport", "description":..., "parent":"tag:...", "content":[{"article":100, "relevance":0.8}]}.
 */
package com.drasatia.classification;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public class Tag {
    private final TaggingRegistry mRegistry;
    private final URI mIdentifier;
    private final String mName;
    private final String mDescription;
    private final URI mParent;

    Tag(TaggingRegistry pRegistry, JsonNode pStored) {
        mRegistry = pRegistry;
        mIdentifier = URI.create(pStored.path("id").asText());
        mName = pStored.path("name").asText(null);
        mDescription = pStored.path("description").asText(null);
        mParent = pStored.hasNonNull("parent") ? URI.create(pStored.path("parent").asText()) : null;
    }

    public URI getIdentifier() {
        return mIdentifier;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    /** The parent tag, null for a root tag. */
    public Tag getParent() throws ClassificationException {
        if (mParent == null) {
            return null;
        }
        Tag parent = mRegistry.getTag(mParent);
        if (parent == null) {
            throw new ClassificationException("Tag " + mIdentifier + " has an unknown parent " + mParent);
        }
        return parent;
    }

    /** The tags whose parent this is, in stored order. */
    public List<Tag> getChildren() {
        List<Tag> children = new ArrayList<Tag>();
        for (Tag tag : mRegistry.getTags()) {
            if (mIdentifier.equals(tag.mParent)) {
                children.add(tag);
            }
        }
        return children;
    }

    URI getParentIdentifier() {
        return mParent;
    }
}
