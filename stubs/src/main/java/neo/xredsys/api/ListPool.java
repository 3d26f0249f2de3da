/*
 * Stand-in for the content engine's list pool: a curated list of articles from the content store.
 */
package neo.xredsys.api;

import java.util.Date;

public interface ListPool extends Pool {
    String getName();

    Date getCreationDate();

    Date getLastModifiedDate();

    EditableContentList getContentList();
}
