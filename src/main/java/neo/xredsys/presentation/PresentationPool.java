package neo.xredsys.presentation;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

/**
 * Read-only view of a pool built from an index page. It exposes the pool's dates, its owning
 * section and publication, and the articles selected for it.
 */
public interface PresentationPool extends Serializable, PresentationObject {

    public Date getActivateDate();
    public Date getExpireDate();
    public Date getCreationDate();
    public Date getChangedDate();

    public int getSectionId();
    public int getPublicationId();

    public Section getSection();
    public boolean inPool(int pArticleId);   // contains this article
    public Publication getPublication();


    public int getArticleCount();       // The number of articles in the pool
    public List getPresentationArticles();    // All the Articles in the pool

    /**
    * Each pool will have a root element, which allows the template to iterate
    * over the pool's areas. This allows for more fine-grained control than
    * does {@link #getPresentationArticles()}
    */
    PresentationElement getRootElement();
}
