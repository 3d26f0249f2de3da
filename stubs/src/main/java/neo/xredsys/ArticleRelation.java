/*
 * Stand-in for the content engine's legacy article relation: source article, target article and
 * relation type.
 */
package neo.xredsys;

public class ArticleRelation {
    private final int mSourceID;
    private final int mTargetID;
    private final String mType;

    public ArticleRelation(int pSourceID, int pTargetID, String pType) {
        mSourceID = pSourceID;
        mTargetID = pTargetID;
        mType = pType;
    }

    public int getSourceID() {
        return mSourceID;
    }

    @Override
    public String toString() {
        return mSourceID + " -" + mType + "-> " + mTargetID;
    }
}
