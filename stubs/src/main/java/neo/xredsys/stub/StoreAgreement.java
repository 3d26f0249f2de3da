/*
 * Stand-in for the content engine's agreement: an entry of a publication's "agreements".
 */
package neo.xredsys.stub;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.NoSuchObjectException;

class StoreAgreement extends StoreObject implements AgreementInfo {
    private final int mPublicationId;

    StoreAgreement(JsonNode pNode, int pPublicationId) {
        super(pNode, 0);
        mPublicationId = pPublicationId;
    }

    @Override
    public int getOwnerPublicationId() {
        return mPublicationId;
    }

    /** The agreement with that id in any publication; NoSuchObjectException when none. */
    static StoreAgreement get(int pId) {
        for (JsonNode publication : Node.all("publications")) {
            JsonNode agreement = Node.find(publication, "agreements", pId);
            if (agreement != null) {
                return new StoreAgreement(agreement, publication.path("id").asInt());
            }
        }
        throw new NoSuchObjectException("No such agreement", 0, pId);
    }
}
