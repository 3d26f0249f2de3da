/*
 * Stand-in for the content engine's publication: an entry of the content store's "publications".
 */
package neo.xredsys.stub;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

class StorePublication extends StoreObject implements Publication {
    StorePublication(JsonNode pNode) {
        super(pNode, 0);
    }

    @Override
    public int getOwnerPublicationId() {
        return getId();
    }

    public String getName() {
        return text("name");
    }

    public String getFeature(String pKey) {
        return Node.text(mNode.path("features"), pKey);
    }

    public Section getRootSection() {
        return StoreSection.get(mNode.path("rootSection").asInt());
    }
}
