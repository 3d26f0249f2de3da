/*
 * Stand-in for the content engine's content list of a list pool.
 */
package neo.xredsys.api;

import java.util.List;

public interface EditableContentList {
    Value getItems();

    interface Value {
        List<Handle> getHandles();
    }

    interface Handle {
        long getArticleId();
    }
}
