/*
 * Stand-in for the content engine's object key: object type, object id and publication id, with
 * the internal URI form "io:<objectType>:<objectId>:<publicationId>".
 */
package neo.xredsys.api;

import java.io.Serializable;
import java.net.URI;

public final class IOHashKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int mObjectType;
    private final int mObjectId;
    private final int mPublicationId;

    public IOHashKey(int pObjectType, int pObjectId, int pPublicationId) {
        mObjectType = pObjectType;
        mObjectId = pObjectId;
        mPublicationId = pPublicationId;
    }

    public IOHashKey(IOAtom.ObjectType pType, int pObjectId, int pPublicationId) {
        this(pType.getCode(), pObjectId, pPublicationId);
    }

    public IOHashKey(IOAtom.ObjectType pType, int pObjectId) {
        this(pType.getCode(), pObjectId, -1);
    }

    /** Parses an internal URI; IllegalArgumentException when it is not one. */
    public static IOHashKey valueOf(URI pURI) {
        if (!isInternalURI(pURI)) {
            throw new IllegalArgumentException("Not an internal object URI: " + pURI);
        }
        String[] parts = pURI.getSchemeSpecificPart().split(":");
        try {
            return new IOHashKey(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                                 parts.length > 2 ? Integer.parseInt(parts[2]) : -1);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("Not an internal object URI: " + pURI, e);
        }
    }

    public static boolean isInternalURI(URI pURI) {
        return pURI != null && "io".equals(pURI.getScheme());
    }

    public int getObjectType() {
        return mObjectType;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public int getPublicationId() {
        return mPublicationId;
    }

    public URI toURI() {
        return URI.create("io:" + mObjectType + ":" + mObjectId + ":" + mPublicationId);
    }

    @Override
    public boolean equals(Object pOther) {
        if (!(pOther instanceof IOHashKey)) {
            return false;
        }
        IOHashKey other = (IOHashKey) pOther;
        return mObjectType == other.mObjectType && mObjectId == other.mObjectId
               && mPublicationId == other.mPublicationId;
    }

    @Override
    public int hashCode() {
        return (mObjectType * 31 + mObjectId) * 31 + mPublicationId;
    }

    @Override
    public String toString() {
        return toURI().toString();
    }
}
