/*
 * Stand-in for the content engine's stored objects: the common part of the objects read from the
 * content store (a snapshot of one JSON entry).
 */
package neo.xredsys.stub;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;

abstract class StoreObject implements IOObject {
    protected final JsonNode mNode;
    private final int mId;
    private final int mPublicationId;
    private final int mObjectType;

    StoreObject(JsonNode pNode, int pObjectType) {
        mNode = pNode;
        mId = pNode.path("id").asInt();
        mPublicationId = pNode.path("publication").asInt();
        mObjectType = pObjectType;
    }

    public int getId() {
        return mId;
    }

    public int getOwnerPublicationId() {
        return mPublicationId;
    }

    public IOHashKey getHashKey() {
        return new IOHashKey(mObjectType, mId, mPublicationId);
    }

    protected String text(String pKey) {
        return Node.text(mNode, pKey);
    }

    @Override
    public boolean equals(Object pOther) {
        return pOther instanceof StoreObject && ((StoreObject) pOther).getHashKey().equals(getHashKey());
    }

    @Override
    public int hashCode() {
        return getHashKey().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getHashKey() + "]";
    }
}
