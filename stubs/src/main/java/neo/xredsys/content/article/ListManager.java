/*
 * Stand-in for the content engine's list manager: the latest live articles of a publication in
 * the content store, newest published first.
 */
package neo.xredsys.content.article;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.Article;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.LatestArticlesQuery;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.stub.Store;

public class ListManager {

    public List<Article> getArticles(LatestArticlesQuery pQuery) {
        ObjectLoader loader = IOAPI.getAPI().getObjectLoader();
        List<Article> articles = new ArrayList<Article>();
        for (JsonNode stored : Store.get().root().path("articles")) {
            if (stored.path("publication").asInt() == pQuery.getPublicationId()) {
                Article article = loader.getArticle(stored.path("id").asInt(), pQuery.getPublicationId());
                if (article.isLive()) {
                    articles.add(article);
                }
            }
        }
        articles.sort(Comparator.comparing(Article::getPublishDate,
                                           Comparator.nullsLast(Comparator.reverseOrder())));
        return articles;
    }
}
