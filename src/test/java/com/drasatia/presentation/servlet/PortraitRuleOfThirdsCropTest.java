/*
 * Creates a rule-of-thirds area of interest for an original of the given width and height and asks
 * where a crop goes, where a position of -1,-1 leaves placement to it.
 */
package com.drasatia.presentation.servlet;

import static org.junit.Assert.assertEquals;

import java.awt.Rectangle;

import org.junit.Test;

/** Where the rule of thirds puts a crop whose top is left to the filter. */
public class PortraitRuleOfThirdsCropTest
{
    private static Rectangle aoi (int pWidth, int pHeight, boolean pUniform, Rectangle pCrop)
    {
        return new PortraitRuleOfThirdsCropFactory ().createAreaOfInterest (pWidth, pHeight, false, pUniform).getAOI (pCrop);
    }

    @Test
    public void wideCropOfAPortraitCentresOnTheUpperThird ()
    {
        // The 640x360 crop is scaled to width 600, giving 337.5, rounded to 338. The centre is at
        // 900 * 0.33 = 297, and 297 - 169 = 128.
        assertEquals ("900 * 0.33 - 338 / 2", new Rectangle (0, 128, 600, 338), aoi (600, 900, true, new Rectangle (-1, -1, 640, 360)));
        // 297 - 325 = -28, so the crop is clamped to the top at 0.
        assertEquals ("below the top: 0", new Rectangle (0, 0, 600, 650), aoi (600, 900, false, new Rectangle (-1, -1, 600, 650)));
        // An explicit position is kept.
        assertEquals ("a given top stays", new Rectangle (0, 50, 600, 338), aoi (600, 900, false, new Rectangle (0, 50, 600, 338)));
        // 640x360 scaled to width 800 gives height 450, centred at (600 - 450) / 2 = 75.
        assertEquals ("landscape: centred", new Rectangle (0, 75, 800, 450), aoi (800, 600, true, new Rectangle (-1, -1, 640, 360)));
        // Centred on both axes: (600 - 200) / 2 = 200 and (900 - 500) / 2 = 200.
        assertEquals ("narrower than the portrait: centred", new Rectangle (200, 200, 200, 500), aoi (600, 900, false, new Rectangle (-1, -1, 200, 500)));
    }
}
