// Stand-in for the maker's module library: something that carries modules.
package com.drasatia.module;

import java.net.URI;

public interface CanContainModules {

    /**
     * The module with that namespace and name whose attribute pAttributeName equals
     * pAttributeValue, or null.
     */
    Module getModule(URI pNamespace, String pName, String pAttributeName, String pAttributeValue);
}
