/*
 * Stand-in for the content engine's list pool: an entry of the content store's "pools" of type
 * "list"; its "articles" are the list, in order.
 */
package neo.xredsys.stub;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.EditableContentList;
import neo.xredsys.api.ListPool;
import neo.xredsys.api.Type;

class StoreListPool extends StoreObject implements ListPool {
    StoreListPool(JsonNode pNode) {
        super(pNode, 3);
    }

    public Type getType() {
        return StoreTypeManager.type(Type.PoolType, text("type"));
    }

    public boolean isPreviewPool() {
        return false;
    }

    public int getSectionId() {
        return mNode.path("section").asInt();
    }

    public String getName() {
        return text("name");
    }

    public Date getCreationDate() {
        return Node.date(mNode, "created");
    }

    public Date getLastModifiedDate() {
        return Node.date(mNode, "lastModified");
    }

    public EditableContentList getContentList() {
        final List<EditableContentList.Handle> handles = new ArrayList<>();
        for (final int id : Node.ids(mNode, "articles")) {
            handles.add(() -> id);
        }
        return () -> () -> handles;
    }
}
