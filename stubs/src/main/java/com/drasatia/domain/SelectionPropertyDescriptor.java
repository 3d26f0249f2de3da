/*
 * Stand-in for the content engine's selection property descriptor: one value chosen from
 * declared options.
 */
package com.drasatia.domain;

import java.util.List;

import com.drasatia.module.Module;

public class SelectionPropertyDescriptor extends PropertyDescriptor {
    private static final long serialVersionUID = 1L;

    private final List<EnumerationOption> mOptions;

    public SelectionPropertyDescriptor(String pName, List<EnumerationOption> pOptions, String pMimetype,
                                       List<Module> pModules) {
        super(pName, String.class, pMimetype, pModules);
        mOptions = pOptions;
    }

    public List<EnumerationOption> getOptions() {
        return mOptions;
    }
}
