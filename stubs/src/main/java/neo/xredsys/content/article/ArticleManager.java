/*
 * Stand-in for the content engine's legacy article manager: reverse article relations, read from
 * the article relations of the content store.
 */
package neo.xredsys.content.article;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.ArticleRelation;
import neo.xredsys.stub.Store;

public class ArticleManager {
    private static final ArticleManager INSTANCE = new ArticleManager();

    public static ArticleManager getArticleManager() {
        return INSTANCE;
    }

    /** The relations of other articles that point to the article. */
    public ArticleRelation[] getReverseArticleRelations(int pArticleId) {
        List<ArticleRelation> relations = new ArrayList<ArticleRelation>();
        for (JsonNode article : Store.get().root().path("articles")) {
            for (JsonNode relation : article.path("relations")) {
                if (relation.has("article") && relation.path("article").asInt() == pArticleId) {
                    relations.add(new ArticleRelation(article.path("id").asInt(), pArticleId,
                                                      relation.path("type").asText()));
                }
            }
        }
        return relations.toArray(new ArticleRelation[relations.size()]);
    }
}
