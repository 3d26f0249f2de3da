/*
 * Stand-in for the content engine's relation loader: subsections, shadow sections and article
 * references, from the content store.
 */
package neo.xredsys.stub;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.ReferenceEntity;
import neo.xredsys.api.RelationLoader;
import neo.xredsys.api.Type;

public class StoreRelationLoader implements RelationLoader {
    public int getSubSectionByDirectoryName(int pParentSectionId, String pDirectoryName) {
        for (JsonNode node : Node.all("sections")) {
            if (node.path("parent").asInt() == pParentSectionId
                && pDirectoryName.equals(Node.text(node, "directoryName"))) {
                return node.path("id").asInt();
            }
        }
        return -1;
    }

    public IOHashKey[] getVirtualSectionsForSource(IOHashKey pSourceSectionKey) {
        List<IOHashKey> keys = new ArrayList<>();
        for (JsonNode node : Node.all("sections")) {
            if (node.path("virtualSource").asInt() == pSourceSectionKey.getObjectId()) {
                keys.add(new IOHashKey(2, node.path("id").asInt(), node.path("publication").asInt()));
            }
        }
        return keys.toArray(new IOHashKey[0]);
    }

    /** The relations (left: article, right: the entity) of the articles referring to the entity with that type. */
    public IORelation[] getReferringArticleRelations(ReferenceEntity pEntity, Type pReferenceType) {
        String key = pEntity.getHashKey().getObjectType() == 9 ? "person" : "entity";
        List<IORelation> relations = new ArrayList<>();
        for (JsonNode node : Node.all("articles")) {
            for (JsonNode relation : node.path("relations")) {
                if (relation.path(key).asInt() == pEntity.getId()
                    && pReferenceType.getName().equals(Node.text(relation, "type"))) {
                    IOHashKey article = new IOHashKey(1, node.path("id").asInt(), node.path("publication").asInt());
                    relations.add(new IORelation(article, pReferenceType.getName(), pEntity.getHashKey()));
                }
            }
        }
        return relations.toArray(new IORelation[0]);
    }
}
