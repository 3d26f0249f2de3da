/*
 * Stand-in for the content engine's tag URI: the "tag:" identifier of a tag or tag structure.
 */
package com.drasatia.classification;

import java.net.URI;

public class TagURI {
    private final URI mURI;

    public TagURI(URI pURI) {
        mURI = pURI;
    }

    public URI toURI() {
        return mURI;
    }

    @Override
    public String toString() {
        return mURI.toString();
    }
}
