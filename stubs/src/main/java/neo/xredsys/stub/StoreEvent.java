/*
 * Stand-in for the content engine's change event: one change the content store found between
 * two versions of its content.
 */
package neo.xredsys.stub;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.IOEvent;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;

class StoreEvent implements IOEvent {
    private final int mType;
    private final IOHashKey mObjectKey;
    private final IOHashKey mRelationObjectKey;
    private final String mPart;
    private final JsonNode mNode;

    /** pNode: the entry of the content part pPart the object is read from (the old one for a deletion). */
    StoreEvent(int pType, IOHashKey pObjectKey, IOHashKey pRelationObjectKey, String pPart, JsonNode pNode) {
        mType = pType;
        mObjectKey = pObjectKey;
        mRelationObjectKey = pRelationObjectKey;
        mPart = pPart;
        mNode = pNode;
    }

    public int getType() {
        return mType;
    }

    public IOHashKey getObjectKey() {
        return mObjectKey;
    }

    public IOHashKey[] getObjectKeys() {
        return new IOHashKey[] {mObjectKey};
    }

    public boolean isRelationEvent() {
        return mRelationObjectKey != null;
    }

    public IOHashKey getRelationObjectKey() {
        return mRelationObjectKey;
    }

    public IOObject getObject() {
        switch (mPart) {
            case "articles":
                return new StoreArticle(mNode);
            case "sections":
                return StoreSection.of(mNode);
            case "pools":
                return StorePool.of(mNode);
            case "entities":
                return new StoreEntity(mNode);
            case "users":
                return new StoreUser(mNode);
            default:
                return new StorePerson(mNode);
        }
    }

    @Override
    public String toString() {
        return "IOEvent[" + mType + " " + mObjectKey + (mRelationObjectKey == null ? "" : " -> " + mRelationObjectKey) + "]";
    }
}
