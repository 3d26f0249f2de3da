/*
 * Immutable value holding one named representation: its size, the size of its source, and a link
 * split into a base part and a relative part.
 */
package neo.xredsys.presentation;

class PresentationRepresentationImpl implements PresentationRepresentation {
    private final String mName;
    private final String mBaseURI;
    private final String mRelativeURI;
    private final int mWidth;
    private final int mHeight;
    private final int mSourceWidth;
    private final int mSourceHeight;

    public PresentationRepresentationImpl(String pName, String pBaseURI, String pRelativeURI, int pWidth, int pHeight, int pSourceWidth, int pSourceHeight) {
        super();
        mName = pName;
        mBaseURI = pBaseURI;
        mRelativeURI = pRelativeURI;
        mWidth = pWidth;
        mHeight = pHeight;
        mSourceWidth = pSourceWidth;
        mSourceHeight = pSourceHeight;
    }
    @Override
    public String getName() {
        return mName;
    }
    @Override
    public String getHref() {
        // Plain concatenation with no separator added: base "/img/" and relative "x.jpg" give
        // "/img/x.jpg". A null part appears as the text "null".
        return mBaseURI + mRelativeURI;
    }
    @Override
    public int getWidth() {
        return mWidth;
    }
    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getSourceWidth() {
        return mSourceWidth;
    }
    @Override
    public int getSourceHeight() {
        return mSourceHeight;
    }

    // lower-case alias of getSourceWidth()
    public int getSourcewidth() {
        return getSourceWidth();
    }

    // lower-case alias of getSourceHeight()
    public int getSourceheight() {
        return getSourceHeight();
    }

}
