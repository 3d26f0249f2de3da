/*
 * Stand-in for the content engine's tag relation: a tag given to a piece of content, with its
 * relevance.
 */
package com.drasatia.classification;

public class TagRelation {
    private final Tag mTag;
    private final double mRelevance;

    TagRelation(Tag pTag, double pRelevance) {
        mTag = pTag;
        mRelevance = pRelevance;
    }

    public Tag getTag() {
        return mTag;
    }

    public double getRelevance() {
        return mRelevance;
    }
}
