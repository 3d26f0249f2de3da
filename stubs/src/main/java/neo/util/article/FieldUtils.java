// Stand-in for the maker's utility library: conversions of stored article field text.
package neo.util.article;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FieldUtils {

    /** Date forms accepted by getDateFromString, tried in this order. */
    private static final String[] DATE_PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd"
    };

    private FieldUtils() {
    }

    /**
     * Parses an ISO-8601 date with offset ("2010-05-31T14:30:00Z") or a local one such as
     * "2010-05-31 14:30" (see DATE_PATTERNS); null when it is none.
     */
    public static Date getDateFromString(String pText) {
        if (pText == null) {
            return null;
        }
        try {
            return Date.from(OffsetDateTime.parse(pText.trim()).toInstant());
        } catch (DateTimeParseException e) {
            // try the local forms
        }
        for (String pattern : DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(pText.trim(), position);
            if (date != null && position.getIndex() == pText.trim().length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * Splits the stored text of an enumeration field (values separated by ",") into its values;
     * an empty array for null or "".
     */
    public static String[] getEnumeration(String pStoredText) {
        List<String> values = new ArrayList<String>();
        if (pStoredText != null) {
            for (String value : pStoredText.split(",")) {
                if (value.trim().length() > 0) {
                    values.add(value.trim());
                }
            }
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * Joins enumeration values into the stored text (separated by ","); empty values are left out.
     */
    public static String getEnumeration(String[] pValues) {
        StringBuilder text = new StringBuilder();
        if (pValues != null) {
            for (String value : pValues) {
                if (value != null && value.trim().length() > 0) {
                    if (text.length() > 0) {
                        text.append(',');
                    }
                    text.append(value.trim());
                }
            }
        }
        return text.toString();
    }
}
