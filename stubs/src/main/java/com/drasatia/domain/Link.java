/*
 * Stand-in for the content engine's link value: href, relation, mime type and title, read from a
 * stored link {"href":..., "rel":..., "type":..., "title":...}. A binary field holds a link with
 * relation "com.drasatia.edit-media" whose href names a file in the store's binary folder.
 */
package com.drasatia.domain;

import java.io.Serializable;
import java.net.URI;

import com.fasterxml.jackson.databind.JsonNode;

public class Link implements Serializable {
    private static final long serialVersionUID = 1L;

    private final URI mHref;
    private final String mRelation;
    private final String mMimeType;
    private final String mTitle;

    public Link(URI pHref, String pRelation, String pMimeType, String pTitle) {
        mHref = pHref;
        mRelation = pRelation;
        mMimeType = pMimeType;
        mTitle = pTitle;
    }

    public static Link read(JsonNode pStored) {
        return new Link(URI.create(pStored.path("href").asText()), pStored.path("rel").asText(""),
                        pStored.path("type").asText(null), pStored.path("title").asText(null));
    }

    public URI getHref() {
        return mHref;
    }

    public String getRelation() {
        return mRelation;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public String toString() {
        return "Link(" + mHref + ", " + mRelation + ", " + mMimeType + ")";
    }
}
