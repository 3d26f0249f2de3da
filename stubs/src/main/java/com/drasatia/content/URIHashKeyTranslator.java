/*
 * Stand-in for the content engine's translator between internal object keys and external URIs.
 */
package com.drasatia.content;

import java.net.URI;

import neo.xredsys.api.IOHashKey;

public interface URIHashKeyTranslator {
    /** The external URI of the object (its binary when streaming), or null. */
    URI toExternal(IOHashKey pKey, boolean pStreaming);
}
