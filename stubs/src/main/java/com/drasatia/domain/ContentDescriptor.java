/*
 * Stand-in for the content engine's content descriptor: the content type name and the property
 * descriptors of a content summary.
 */
package com.drasatia.domain;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class ContentDescriptor implements Iterable<PropertyDescriptor>, Serializable {
    private static final long serialVersionUID = 1L;

    private final String mContentType;
    private final List<PropertyDescriptor> mDescriptors;

    public ContentDescriptor(String pContentType, List<PropertyDescriptor> pDescriptors) {
        mContentType = pContentType;
        mDescriptors = pDescriptors;
    }

    /** Whether the property's value is a list of content summaries (related content). */
    public static boolean isContentSummaryList(PropertyDescriptor pDescriptor) {
        return pDescriptor instanceof ListPropertyDescriptor
               && ((ListPropertyDescriptor) pDescriptor).getElementDescriptor().getType() == ContentSummary.class;
    }

    /** The article type name of the content, e.g. "image". */
    public String getContentType() {
        return mContentType;
    }

    public Iterator<PropertyDescriptor> iterator() {
        return mDescriptors.iterator();
    }

    PropertyDescriptor get(String pName) {
        for (PropertyDescriptor descriptor : mDescriptors) {
            if (descriptor.getName().equals(pName)) {
                return descriptor;
            }
        }
        return null;
    }
}
