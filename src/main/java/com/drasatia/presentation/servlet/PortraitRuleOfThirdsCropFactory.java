package com.drasatia.presentation.servlet;

import com.twelvemonkeys.servlet.image.aoi.AreaOfInterest;
import com.twelvemonkeys.servlet.image.aoi.AreaOfInterestFactory;

/**
 * An area of interest factory for creating portrait rule of thirds crop.
 * 
 * @see AreaOfInterest
 * @see AreaOfInterestFactory
 * @see PortraitRuleOfThirdsCrop
 */
public class PortraitRuleOfThirdsCropFactory extends AreaOfInterestFactory {
    public PortraitRuleOfThirdsCropFactory() {
    }

    @Override
    public AreaOfInterest createAreaOfInterest(final int pDefaultWidth, final int pDefaultHeight, final boolean pPercent, final boolean pUniform) {
        // Every area of interest from this factory wraps the base one, so the rule of thirds
        // adjusts y on top of the default calculation. ImageVersionFilter.trigger installs this
        // factory when the publication's default.crop feature asks for it.
        AreaOfInterest aoi = super.createAreaOfInterest(pDefaultWidth, pDefaultHeight, pPercent, pUniform);
        return new PortraitRuleOfThirdsCrop(aoi);
    }
}
