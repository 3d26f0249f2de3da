/*
 * Looks up presentation articles by article and publication id, with an optional stale flag,
 * checks whether they are live, and drops or expires them.
 */
package neo.xredsys.presentation;

public interface ArticlePresentationManager {

    PresentationArticle getArticle(int pArticleId, int pPublicationId);

    PresentationArticle getArticle(int pArticleId, int pPublicationId, boolean pStale);

    boolean isLive(int pArticleId, int pPublicationId);

    void drop(int pArticleId);

    void expireArticle(int pArticleId);
}
