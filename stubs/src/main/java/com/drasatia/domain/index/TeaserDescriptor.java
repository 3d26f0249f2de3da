/*
 * Stand-in for the content engine's descriptor of a teaser or list teaser: its type name and the
 * property descriptors of its summary.
 */
package com.drasatia.domain.index;

import com.drasatia.domain.PropertyDescriptor;

public class TeaserDescriptor {
    private final String mName;
    private final Iterable<PropertyDescriptor> mSummaryDescriptor;

    public TeaserDescriptor(String pName, Iterable<PropertyDescriptor> pSummaryDescriptor) {
        mName = pName;
        mSummaryDescriptor = pSummaryDescriptor;
    }

    public String getName() {
        return mName;
    }

    public Iterable<PropertyDescriptor> getSummaryDescriptor() {
        return mSummaryDescriptor;
    }
}
