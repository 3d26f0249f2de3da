package com.drasatia.presentation.servlet;

import com.twelvemonkeys.servlet.image.aoi.AreaOfInterest;
import com.twelvemonkeys.servlet.image.aoi.AreaOfInterestWrapper;

import java.awt.Dimension;
import java.awt.Rectangle;

/**
 * Portrait rule of thirds interest area wrapper for calculating the area of interest used in cropping.
 * 
 * Decorates an existing {@link AreaOfInterest} and calculates the rule of thirds for common portrait photos.
 * 
 * 
 * @see AreaOfInterest
 * @see AreaOfInterestWrapper
 */
public class PortraitRuleOfThirdsCrop extends AreaOfInterestWrapper {

    public PortraitRuleOfThirdsCrop(final AreaOfInterest pDelegate) {
        super(pDelegate);
    }

    @Override
    public Rectangle getAOI(final Rectangle pCrop) {
        // Only a negative crop y is replaced; otherwise the delegate's rectangle is returned as
        // is.
        Rectangle aoi = super.getAOI(pCrop);
        if (pCrop.y < 0) {
            aoi.y = calculateY(getOriginalDimension(), pCrop);
        }
        return aoi;
    }

    @Override
    public int calculateY(final Dimension pOriginalDimension, final Rectangle pCrop) {
        // A negative result falls back to the delegate's y calculation.
        int y = calculateRuleOfThirds(pOriginalDimension, pCrop);
        if (y < 0) {
            y = super.calculateY(pOriginalDimension, pCrop);
        }
        return y;
    }

    private int calculateRuleOfThirds(final Dimension pOriginalDimension, final Rectangle pCrop) {
        int y = pCrop.y;

        float origRatio = ((float) pOriginalDimension.width) / pOriginalDimension.height;
        float cropRatio = ((float) pCrop.width) / pCrop.height;

        // If the crop is relatively wider than the original and the original is portrait
        if (cropRatio > origRatio && origRatio < 1.0f) {
            // Centers the crop on the upper third line. For example, with a 600x900 original and a
            // 600x400 crop, 900*0.33 - 200 = 97. Results below 0 are clamped to 0.
            y = (int) (pOriginalDimension.height * 0.33f - pCrop.height / 2);
            if (y < 0) {
                y = 0;
            }
        }

        return y;

    }

}
