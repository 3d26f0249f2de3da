/*
 * Stand-in for the content engine's image version definition: a named bounding box with output
 * format, quality and sharpening, or the original, read from the content store's imageVersions:
 * {"id":"w200", "maxWidth":200, "maxHeight":200, "format":"jpg", "quality":"0.8", "sharpening":"0.2"}.
 */
package neo.xredsys.content.multimedia;

import java.io.Serializable;

import com.fasterxml.jackson.databind.JsonNode;

public class ImageVersionDef implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mId;
    private final boolean mOriginal;
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final String mFormat;
    private final String mQuality;
    private final String mSharpening;

    ImageVersionDef(JsonNode pStored) {
        mId = pStored.path("id").asText();
        mOriginal = pStored.path("original").asBoolean();
        mMaxWidth = pStored.path("maxWidth").asInt(Integer.MAX_VALUE);
        mMaxHeight = pStored.path("maxHeight").asInt(Integer.MAX_VALUE);
        mFormat = pStored.path("format").asText("jpg");
        mQuality = pStored.path("quality").asText(null);
        mSharpening = pStored.path("sharpening").asText(null);
    }

    public String getId() {
        return mId;
    }

    public boolean isOriginal() {
        return mOriginal;
    }

    public int getMaxWidth() {
        return mMaxWidth;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    public String getFormat() {
        return mFormat;
    }

    public String getQuality() {
        return mQuality;
    }

    public String getSharpening() {
        return mSharpening;
    }

    @Override
    public String toString() {
        return "ImageVersionDef(" + mId + (mOriginal ? ", original" : ", " + mMaxWidth + "x" + mMaxHeight + " " + mFormat) + ")";
    }
}
