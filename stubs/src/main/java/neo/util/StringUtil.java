// Stand-in for the maker's utility library: string helpers.
package neo.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String pString) {
        return pString == null || pString.length() == 0;
    }

    /**
     * "true", "yes", "on" and "1" (any case) are true; anything else is false.
     */
    public static boolean getBoolean(String pString) {
        return getBoolean(pString, false);
    }

    /**
     * Like getBoolean(String), but pDefault when the text is null or no boolean word.
     */
    public static boolean getBoolean(String pString, boolean pDefault) {
        if (pString == null) {
            return pDefault;
        }
        String s = pString.trim().toLowerCase();
        if (s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1")) {
            return true;
        }
        if (s.equals("false") || s.equals("no") || s.equals("off") || s.equals("0")) {
            return false;
        }
        return pDefault;
    }
}
