/*
 * Stand-in for the content engine's option of a selection property: its value.
 */
package com.drasatia.domain;

import java.io.Serializable;

public class EnumerationOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object mValue;

    public EnumerationOption(Object pValue) {
        mValue = pValue;
    }

    public Object getValue() {
        return mValue;
    }
}
