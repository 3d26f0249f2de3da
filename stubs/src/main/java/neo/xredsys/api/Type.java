/*
 * Stand-in for the content engine's type: a named type of a category (states, pool types,
 * reference types, article types), handed out by the TypeManager.
 */
package neo.xredsys.api;

import java.io.Serializable;

public final class Type implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Category {
        ArticleType, ArticleStateType, SectionStateType, PoolType, ArticleReferenceType
    }

    public static final Category ArticleType = Category.ArticleType;
    public static final Category ArticleStateType = Category.ArticleStateType;
    public static final Category SectionStateType = Category.SectionStateType;
    public static final Category PoolType = Category.PoolType;
    public static final Category ArticleReferenceType = Category.ArticleReferenceType;

    private final Category mCategory;
    private final int mId;
    private final String mName;

    public Type(Category pCategory, int pId, String pName) {
        mCategory = pCategory;
        mId = pId;
        mName = pName;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object pOther) {
        return pOther instanceof Type && ((Type) pOther).mCategory == mCategory
               && ((Type) pOther).mId == mId && ((Type) pOther).mName.equals(mName);
    }

    @Override
    public int hashCode() {
        return mName.hashCode() * 31 + mId;
    }

    @Override
    public String toString() {
        return mCategory + ":" + mName;
    }
}
