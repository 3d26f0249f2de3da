/*
 * Stand-in for the content engine's section front page pool: implemented over the content store's pools.
 */
package neo.xredsys.api;

import java.util.Date;

import com.drasatia.domain.index.Group;

public interface IndexPage extends Pool {
    Date getActivateDate();

    Date getExpireDate();

    Date getCreationDate();

    /** The pool's articles as relations whose left side is the article; null when none. */
    IORelation[] getArticles(boolean pPublishedOnly, Date pNow);

    /** The layout tree, null when the pool has none. */
    Group getElements();
}
