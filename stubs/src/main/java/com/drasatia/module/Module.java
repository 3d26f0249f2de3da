// Stand-in for the maker's module library: a named extension element with attributes, in a
// namespace, attached to fields and layout groups.
package com.drasatia.module;

import java.net.URI;
import java.util.Map;

public class Module {

    public static final URI UI_MODULE_NAMESPACE = URI.create("http://xmlns.drasatia.com/2009/ui");

    private final URI mNamespace;

    private final String mName;

    private final Map<String, ?> mAttributes;

    public Module(URI pNamespace, String pName, Map<String, ?> pAttributes) {
        mNamespace = pNamespace;
        mName = pName;
        mAttributes = pAttributes;
    }

    public URI getNamespace() {
        return mNamespace;
    }

    public String getName() {
        return mName;
    }

    public Map<String, ?> getAttributes() {
        return mAttributes;
    }
}
