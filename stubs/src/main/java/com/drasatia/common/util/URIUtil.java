// Stand-in for the maker's common library: percent-encoding of URIs and URI parts.
package com.drasatia.common.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public final class URIUtil {

    private static final String HEX = "0123456789ABCDEF";

    /** Characters left as they are besides letters and digits (unreserved and reserved ones). */
    private static final String KEPT = "-._~:/?#[]@!$&'()*+,;=";

    private URIUtil() {
    }

    /**
     * Percent-encodes (UTF-8) every character that may not stand in a URI, e.g. "/a b/é" gives
     * "/a%20b/%C3%A9". Separators are kept, so whole URLs, paths and segments can be encoded. A "%"
     * that already starts an escape is kept.
     */
    public static String encode(String pText) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || KEPT.indexOf(c) >= 0 || (c == '%' && isEscape(pText, i))) {
                result.append(c);
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < pText.length() ? i + 2 : i + 1;
                for (byte b : pText.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    result.append('%').append(HEX.charAt((b >> 4) & 15)).append(HEX.charAt(b & 15));
                }
                i = end - 1;
            }
        }
        return result.toString();
    }

    /**
     * Replaces every "%XX" escape by the character it stands for (UTF-8); "+" stays "+".
     */
    public static String decode(String pText) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            if (c == '%' && isEscape(pText, i)) {
                bytes.write(Integer.parseInt(pText.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                if (bytes.size() > 0) {
                    result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                    bytes.reset();
                }
                result.append(c);
            }
        }
        result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return result.toString();
    }

    private static boolean isEscape(String pText, int pIndex) {
        return pIndex + 2 < pText.length()
                && Character.digit(pText.charAt(pIndex + 1), 16) >= 0
                && Character.digit(pText.charAt(pIndex + 2), 16) >= 0;
    }
}
