/*
 * Stand-in for the content engine's converter of inline objects to external URIs: an href becomes
 * the object's URL, a src the URL of its binary; an object that cannot be resolved keeps its
 * internal URI when asked to, else loses the attribute.
 */
package com.drasatia.content;

import java.net.URI;

import neo.xredsys.api.IOHashKey;

public class ExternalInlineObjectConverter extends InlineObjectConverter {
    private final URIHashKeyTranslator mTranslator;
    private final boolean mKeepUnresolved;

    public ExternalInlineObjectConverter(URIHashKeyTranslator pTranslator, boolean pKeepUnresolved) {
        mTranslator = pTranslator;
        mKeepUnresolved = pKeepUnresolved;
    }

    @Override
    protected URI convert(String pAttribute, URI pInternalURI) {
        URI external = mTranslator.toExternal(IOHashKey.valueOf(pInternalURI), "src".equals(pAttribute));
        return external == null && mKeepUnresolved ? pInternalURI : external;
    }
}
