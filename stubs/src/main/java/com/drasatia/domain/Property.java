/*
 * Stand-in for the content engine's property of a layout area: a value with its own options.
 */
package com.drasatia.domain;

import java.util.Map;

public class Property<T> {
    private final T mValue;
    private final Map<String, Object> mOptions;

    public Property(T pValue, Map<String, Object> pOptions) {
        mValue = pValue;
        mOptions = pOptions;
    }

    public T getValue() {
        return mValue;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }
}
