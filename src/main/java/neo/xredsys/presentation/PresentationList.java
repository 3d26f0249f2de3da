/*
 * Read-only view of a list: its id, name and dates, and its articles, which can be taken as a
 * whole, fetched by position or iterated directly.
 */
package neo.xredsys.presentation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Presentation View of {@link neo.xredsys.api.ListPool}
 *
 */
public interface PresentationList extends Serializable, Iterable<PresentationArticle> {

    public int getId();

    public String getName();

    public Date getCreationDate();

    public Date getLastModifiedDate();

    public List<PresentationArticle> getPresentationArticles();

    public PresentationArticle getPresentationArticle(int index);
}
