/*
 * Stand-in for the content engine's stored objects: the common part of the objects read from the
 * content store (a snapshot of one JSON entry, or the current entry of its array).
 */
package neo.xredsys.stub;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;

abstract class StoreObject implements IOObject {
    protected volatile JsonNode mNode;
    private final int mId;
    private final int mPublicationId;
    private final int mObjectType;
    private final String mPart;

    StoreObject(JsonNode pNode, int pObjectType) {
        this(pNode, pObjectType, null);
    }

    /** pPart: the store's array whose current entry node() reads, or null to keep pNode. */
    StoreObject(JsonNode pNode, int pObjectType, String pPart) {
        mNode = pNode;
        mId = pNode.path("id").asInt();
        mPublicationId = pNode.path("publication").asInt();
        mObjectType = pObjectType;
        mPart = pPart;
    }

    /** The current entry with this id in the object's array; the last one read once it is deleted. */
    protected JsonNode node() {
        JsonNode current = mPart == null ? null : Node.find(mPart, mId);
        if (current != null) {
            mNode = current;
        }
        return mNode;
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
        return Node.text(node(), pKey);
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
