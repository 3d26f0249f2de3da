/*
 * Stand-in for the content engine's classification URI helper: finds the "tag:" identifier in
 * the path of a collection value's origin, e.g. "classification:/tag:demo.example,2024:topics/sport".
 */
package com.drasatia.classification;

import java.net.URI;

public class ClassificationURIHelper {

    /** IllegalArgumentException when the origin's path holds no "tag:" identifier. */
    public TagURI extractTagURI(URI pOrigin) {
        String path = pOrigin.getPath();
        int start = path == null ? -1 : path.indexOf("tag:");
        if (start < 0) {
            throw new IllegalArgumentException("No tag URI in " + pOrigin);
        }
        return new TagURI(URI.create(path.substring(start)));
    }
}
