/*
 * Stand-in for the content engine's shadow section: a section entry with a "virtualSource".
 */
package neo.xredsys.stub;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.VirtualSection;

class StoreVirtualSection extends StoreSection implements VirtualSection {
    StoreVirtualSection(JsonNode pNode) {
        super(pNode);
    }

    public int getVirtualSource() {
        return node().path("virtualSource").asInt();
    }
}
