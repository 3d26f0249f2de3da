/*
 * Common contract for presentation objects: serializable, with hash key and id.
 */
package neo.xredsys.presentation;

import java.io.Serializable;

import neo.xredsys.api.IOHashKey;

public interface PresentationObject extends Serializable {
    public IOHashKey getHashKey();
    public int getId();
}
