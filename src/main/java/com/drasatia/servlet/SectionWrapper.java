package com.drasatia.servlet;

/**
 * The section a request path leads to, the part of the path after that section, and whether a
 * section alias was used on the way (the request is then redirected to the section's own URL).
 */
public class SectionWrapper {

    private final int mSectionId;

    private final String mRemainingPath;

    private final boolean mRedirect;

    public SectionWrapper(int pSectionId, String pRemainingPath, boolean pRedirect) {
        mSectionId = pSectionId;
        mRemainingPath = pRemainingPath;
        mRedirect = pRedirect;
    }

    public int getSectionId() {
        return mSectionId;
    }

    public String getRemainingPath() {
        return mRemainingPath;
    }

    public boolean isRedirect() {
        return mRedirect;
    }
}
