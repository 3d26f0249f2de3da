/*
 * Stand-in for the content engine's tagging registry: a plain reader of the content store's tags
 * and tagStructures; a tag's "content" entries say which articles carry it.
 */
package com.drasatia.classification;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.stub.Store;

public class TaggingRegistry {

    /** The tag with that identifier, or null. */
    public Tag getTag(URI pIdentifier) {
        for (Tag tag : getTags()) {
            if (tag.getIdentifier().equals(pIdentifier)) {
                return tag;
            }
        }
        return null;
    }

    /** The tag structure with that scheme, or null. */
    public TagStructure getTagStructure(URI pScheme) {
        for (JsonNode stored : Store.get().root().path("tagStructures")) {
            if (stored.path("scheme").asText().equals(pScheme.toString())) {
                return new TagStructure(this, stored);
            }
        }
        return null;
    }

    /** The tags of the content with that internal URI (an article), in stored order. */
    public List<TagRelation> getTagsForContent(URI pContentURI) throws ClassificationException {
        IOHashKey key;
        try {
            key = IOHashKey.valueOf(pContentURI);
        } catch (IllegalArgumentException e) {
            throw new ClassificationException("Not a content URI: " + pContentURI);
        }
        List<TagRelation> relations = new ArrayList<TagRelation>();
        for (JsonNode stored : Store.get().root().path("tags")) {
            for (JsonNode content : stored.path("content")) {
                if (key.getObjectType() == 1 && content.path("article").asInt() == key.getObjectId()) {
                    relations.add(new TagRelation(new Tag(this, stored), content.path("relevance").asDouble(1.0)));
                }
            }
        }
        return relations;
    }

    List<Tag> getTags() {
        List<Tag> tags = new ArrayList<Tag>();
        for (JsonNode stored : Store.get().root().path("tags")) {
            tags.add(new Tag(this, stored));
        }
        return tags;
    }
}
