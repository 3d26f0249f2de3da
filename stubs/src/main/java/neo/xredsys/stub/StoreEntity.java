/*
 * Stand-in for the content engine's reference entity: an entry of the content store's "entities".
 */
package neo.xredsys.stub;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.ReferenceEntity;

class StoreEntity extends StoreObject implements ReferenceEntity {
    StoreEntity(JsonNode pNode) {
        super(pNode, 5);
    }
}
