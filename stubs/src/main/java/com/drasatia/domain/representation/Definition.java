/*
 * Stand-in for the content engine's representation definition: a named output of an image with
 * a default crop, a free-crop flag, an output size (a missing side is unbounded) and an optional
 * parent whose crop it shares, read from an entry of the content store's
 * representationDefinitions: {"name":"wide", "parent":null, "freeCrop":false,
 * "crop":{"x":0, "y":0, "width":800, "height":450}, "output":{"width":640, "height":360}}.
 */
package com.drasatia.domain.representation;

import java.awt.Dimension;
import java.awt.Rectangle;

import com.fasterxml.jackson.databind.JsonNode;

public class Definition {
    private final String mName;
    private final Definition mParent;
    private final boolean mFreeCrop;
    private final Rectangle mCrop;
    private final int mWidth;
    private final int mHeight;

    Definition(JsonNode pStored, Definition pParent) {
        mName = pStored.path("name").asText();
        mParent = pParent;
        mFreeCrop = pStored.path("freeCrop").asBoolean();
        JsonNode crop = pStored.get("crop");
        mCrop = crop == null ? null : new Rectangle(crop.path("x").asInt(), crop.path("y").asInt(),
                                                    crop.path("width").asInt(), crop.path("height").asInt());
        mWidth = pStored.path("output").path("width").asInt(Integer.MAX_VALUE);
        mHeight = pStored.path("output").path("height").asInt(Integer.MAX_VALUE);
    }

    public String getName() {
        return mName;
    }

    public boolean hasParent() {
        return mParent != null;
    }

    public Definition getParent() {
        return mParent;
    }

    public boolean isFreeCrop() {
        return mFreeCrop;
    }

    /**
     * The default crop: its own, else the parent's, else one of the output size at no set place
     * (-1,-1,width,height): the largest area of the output's shape, placed by the image filter.
     */
    public Rectangle getCrop() {
        if (mCrop != null) {
            return new Rectangle(mCrop);
        }
        return mParent != null ? mParent.getCrop() : new Rectangle(-1, -1, mWidth, mHeight);
    }

    /**
     * The output size for a crop. With an unknown crop, or a fixed (not free) crop with both sides
     * given, it is the definition's size (Integer.MAX_VALUE for an unbounded side). Otherwise the
     * crop is scaled uniformly to fit the bounds.
     */
    public Dimension getOutput(Rectangle pCrop) {
        boolean bounded = mWidth != Integer.MAX_VALUE && mHeight != Integer.MAX_VALUE;
        if (pCrop.width <= 0 || pCrop.height <= 0 || (!mFreeCrop && bounded)) {
            return new Dimension(mWidth, mHeight);
        }
        if (mWidth == Integer.MAX_VALUE && mHeight == Integer.MAX_VALUE) {
            return new Dimension(pCrop.width, pCrop.height);
        }
        double scale = Math.min((double) mWidth / pCrop.width, (double) mHeight / pCrop.height);
        return new Dimension((int) Math.round(pCrop.width * scale), (int) Math.round(pCrop.height * scale));
    }
}
