/*
 * Stand-in for the content engine's MIME type value: "type/subtype" with "*" wildcards.
 */
package com.drasatia.domain;

public final class MIMEType {
    public static final MIMEType ALL = new MIMEType("*", "*");
    public static final MIMEType IMAGE_ALL = new MIMEType("image", "*");

    private final String mType;
    private final String mSubtype;

    private MIMEType(String pType, String pSubtype) {
        mType = pType;
        mSubtype = pSubtype;
    }

    /** Parses "type/subtype" (parameters after ";" are ignored); IllegalArgumentException otherwise. */
    public static MIMEType valueOf(String pText) {
        String text = pText == null ? "" : pText.split(";")[0].trim().toLowerCase();
        int slash = text.indexOf('/');
        if (slash < 1 || slash == text.length() - 1) {
            throw new IllegalArgumentException("Not a MIME type: " + pText);
        }
        return new MIMEType(text.substring(0, slash), text.substring(slash + 1));
    }

    /** Whether pOther is this type or falls under its wildcards. */
    public boolean includes(MIMEType pOther) {
        return ("*".equals(mType) || mType.equals(pOther.mType))
               && ("*".equals(mSubtype) || mSubtype.equals(pOther.mSubtype));
    }
}
