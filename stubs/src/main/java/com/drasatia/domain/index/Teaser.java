/*
 * Stand-in for the content engine's teaser of an index page: the content summary of one article.
 */
package com.drasatia.domain.index;

import com.drasatia.domain.ContentSummary;

public class Teaser implements Element {
    private final TeaserDescriptor mDescriptor;
    private final ContentSummary mSummary;

    public Teaser(TeaserDescriptor pDescriptor, ContentSummary pSummary) {
        mDescriptor = pDescriptor;
        mSummary = pSummary;
    }

    public TeaserDescriptor getDescriptor() {
        return mDescriptor;
    }

    public ContentSummary getSummary() {
        return mSummary;
    }
}
