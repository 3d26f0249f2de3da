/*
 * Stand-in for the content engine's field value of an article.
 */
package neo.xredsys.api;

import java.util.Map;

public interface FieldValue {
    Object getValue();

    /** The field's options, null when none. */
    Map<String, Object> getOptions();
}
