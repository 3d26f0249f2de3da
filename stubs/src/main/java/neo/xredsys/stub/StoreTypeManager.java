/*
 * Stand-in for the content engine's type manager: the engine's fixed state, pool and reference
 * types, and the article types named in the content store's "articleTypes".
 */
package neo.xredsys.stub;

import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.Type;
import neo.xredsys.api.TypeManager;

public class StoreTypeManager implements TypeManager {
    private static final List<String> ARTICLE_STATES = Arrays.asList("draft", "published", "deleted");
    private static final List<String> SECTION_STATES = Arrays.asList("published", "draft");
    private static final List<String> POOL_TYPES = Arrays.asList("frontpage", "list", "frontpagePreview");
    private static final List<String> REFERENCE_TYPES = Arrays.asList("image", "author");

    public Type getType(Type.Category pCategory, String pName) {
        return type(pCategory, pName);
    }

    /** The type of that category and name, null when none. */
    static Type type(Type.Category pCategory, String pName) {
        if (pCategory == Type.Category.ArticleType) {
            int index = 0;
            for (JsonNode articleType : Node.all("articleTypes")) {
                index++;
                if (articleType.path("name").asText().equals(pName)) {
                    return new Type(pCategory, articleType.path("id").asInt(index), pName);
                }
            }
            return null;
        }
        int index = names(pCategory).indexOf(pName);
        return index < 0 ? null : new Type(pCategory, index + 1, pName);
    }

    private static List<String> names(Type.Category pCategory) {
        switch (pCategory) {
            case ArticleStateType:
                return ARTICLE_STATES;
            case SectionStateType:
                return SECTION_STATES;
            case PoolType:
                return POOL_TYPES;
            default:
                return REFERENCE_TYPES;
        }
    }
}
