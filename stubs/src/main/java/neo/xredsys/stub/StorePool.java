/*
 * Stand-in for the content engine's pools: an entry of the content store's "pools" of type
 * "frontpage" or "frontpagePreview" is a section front page (IndexPage).
 */
package neo.xredsys.stub;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.drasatia.domain.index.Group;
import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.Article;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.IndexPage;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Type;

class StorePool extends StoreObject implements IndexPage {
    StorePool(JsonNode pNode) {
        super(pNode, 3);
    }

    /** The pool with that id (a list pool for type "list"); NoSuchObjectException when none. */
    static Pool get(int pId) {
        return of(Node.get("pools", pId, 3));
    }

    /** The pool of that entry: a list pool for type "list". */
    static Pool of(JsonNode pNode) {
        return "list".equals(Node.text(pNode, "type")) ? new StoreListPool(pNode) : new StorePool(pNode);
    }

    public Type getType() {
        return StoreTypeManager.type(Type.PoolType, text("type"));
    }

    public boolean isPreviewPool() {
        return "frontpagePreview".equals(text("type"));
    }

    public int getSectionId() {
        return mNode.path("section").asInt();
    }

    public Date getActivateDate() {
        return Node.date(mNode, "activated");
    }

    public Date getExpireDate() {
        return Node.date(mNode, "expires");
    }

    public Date getCreationDate() {
        return Node.date(mNode, "created");
    }

    public IORelation[] getArticles(boolean pPublishedOnly, Date pNow) {
        List<IORelation> relations = new ArrayList<>();
        for (int id : Node.ids(mNode, "articles")) {
            try {
                Article article = StoreArticle.get(id);
                if (!pPublishedOnly || article.isLive(pNow)) {
                    relations.add(new IORelation(article.getHashKey(), "pool", getHashKey()));
                }
            } catch (NoSuchObjectException e) {
                // an article id that is not stored is not in the pool
            }
        }
        return relations.toArray(new IORelation[0]);
    }

    public Group getElements() {
        JsonNode elements = mNode.get("elements");
        return elements == null ? null : Group.read(elements, getOwnerPublicationId());
    }
}
