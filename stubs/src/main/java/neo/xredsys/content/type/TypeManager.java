/*
 * Stand-in for the content engine's article type manager: a plain reader of the content store's
 * articleTypes (an entry without "publication" belongs to every publication).
 */
package neo.xredsys.content.type;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.stub.Store;

public class TypeManager {
    private static final TypeManager INSTANCE = new TypeManager();

    public static TypeManager getInstance() {
        return INSTANCE;
    }

    /** The article type of that name in the publication, or null. */
    public ArticleType getArticleType(int pPublicationId, String pArticleTypeName) {
        for (JsonNode type : Store.get().root().path("articleTypes")) {
            if (type.path("name").asText().equals(pArticleTypeName)
                && (!type.has("publication") || pPublicationId < 0
                    || type.path("publication").asInt() == pPublicationId)) {
                return new ArticleType(type);
            }
        }
        return null;
    }
}
