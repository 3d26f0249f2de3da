/*
 * Stand-in for the content engine's query for the latest articles of a publication.
 */
package neo.xredsys.api;

public class LatestArticlesQuery {
    private final int mPublicationId;

    public LatestArticlesQuery(int pPublicationId) {
        mPublicationId = pPublicationId;
    }

    public int getPublicationId() {
        return mPublicationId;
    }
}
