// Stand-in for the maker's utility library: a string kept gzip-compressed when it is long.
package neo.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPString implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The text itself when it is not longer than the threshold, else null. */
    private final String mText;

    /** The gzipped UTF-8 text when it is longer than the threshold, else null. */
    private final byte[] mCompressed;

    public GZIPString(String pText) {
        this(pText, 0);
    }

    public GZIPString(String pText, int pThreshold) {
        if (pText.length() > pThreshold) {
            mText = null;
            mCompressed = compress(pText);
        } else {
            mText = pText;
            mCompressed = null;
        }
    }

    public String toString() {
        return mText != null ? mText : decompress(mCompressed);
    }

    private static byte[] compress(String pText) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(pText.getBytes(StandardCharsets.UTF_8));
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decompress(byte[] pBytes) {
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(pBytes));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
