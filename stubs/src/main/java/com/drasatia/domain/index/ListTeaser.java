/*
 * Stand-in for the content engine's list teaser of an index page: the n-th article of a list pool,
 * n being the index the page gives it.
 */
package com.drasatia.domain.index;

import java.net.URI;

public class ListTeaser implements Element {
    private final TeaserDescriptor mDescriptor;
    private final URI mListURI;
    private int mIndex;

    public ListTeaser(TeaserDescriptor pDescriptor, URI pListURI) {
        mDescriptor = pDescriptor;
        mListURI = pListURI;
    }

    public TeaserDescriptor getDescriptor() {
        return mDescriptor;
    }

    /** The internal URI of the list pool. */
    public URI getListURI() {
        return mListURI;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int pIndex) {
        mIndex = pIndex;
    }
}
