/*
 * Forwards every PresentationPool call to a wrapped pool, so a subclass can change one behaviour
 * and inherit the rest. Only the root element is handled differently. It is passed once through
 * decorateRootElement in the constructor, and that result is kept and returned by getRootElement.
 * All other getters ask the wrapped pool on each call. Decorators can be stacked, and
 * getUndecoratedPool walks the stack down to the innermost pool.
 */
package neo.xredsys.presentation;

import java.util.Date;
import java.util.List;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

import org.apache.commons.lang.Validate;

public abstract class PresentationPoolDecorator extends AbstractPresentationPool
        implements PresentationPool {

    public static final String CLASS_VERSION = "$Change: 146390 $$DateTime: 2013/12/04 12:04:41 $$Author: builder $";

    private final PresentationPool presentationPool;
    private final PresentationElement mDecoratedRootElement;

    public PresentationPoolDecorator(PresentationPool pPresentationPool) {
        // Fails with IllegalArgumentException before any field is set, so a decorator never wraps
        // null.
        Validate.notNull(pPresentationPool, "PresentationPool cannot be 'null'");
        this.presentationPool = pPresentationPool;
        // The decorated root element is built once here, so later changes to the inner pool's root
        // element are not seen through getRootElement.
        mDecoratedRootElement = decorateRootElement(presentationPool.getRootElement());
    }

    /**
     * Hook called from this constructor, before a subclass's own constructor body runs, so an
     * override should depend only on its argument. The default returns the element unchanged.
     */
    protected PresentationElement decorateRootElement(
            PresentationElement pRootElement) {
        return pRootElement;
    }

    PresentationPool getPresentationPool() {
        return presentationPool;
    }

    /**
     * Unwraps all PresentationPoolDecorators so the underlying
     * instance is returned.
     */
    final PresentationPool getUndecoratedPool() {
        PresentationPool undecorated = getPresentationPool();
        // The inner decorator's getUndecoratedPool already unwraps fully, so the loop body runs at
        // most once. Example: for Wrapper(Wrapper(impl)), the inner wrapper is found, its call
        // returns impl, and the loop stops.
        while (undecorated instanceof PresentationPoolDecorator) {
            undecorated = ((PresentationPoolDecorator)undecorated).getUndecoratedPool();
        }
        return undecorated;
    }

    @Override
    public Date getActivateDate() {
        return getPresentationPool().getActivateDate();
    }

    @Override
    public Date getExpireDate() {
        return getPresentationPool().getExpireDate();
    }

    @Override
    public Date getCreationDate() {
        return getPresentationPool().getCreationDate();
    }

    @Override
    public Date getChangedDate() {
        return getPresentationPool().getChangedDate();
    }

    @Override
    public int getSectionId() {
        return getPresentationPool().getSectionId();
    }

    @Override
    public int getPublicationId() {
        return getPresentationPool().getPublicationId();
    }

    @Override
    public Section getSection() {
        return getPresentationPool().getSection();
    }

    @Override
    public boolean inPool(int articleId) {
        return getPresentationPool().inPool(articleId);
    }

    @Override
    public Publication getPublication() {
        return getPresentationPool().getPublication();
    }

    @Override
    public int getArticleCount() {
        return getPresentationPool().getArticleCount();
    }

    @Override
    public List getPresentationArticles() {
        return getPresentationPool().getPresentationArticles();
    }

    @Override
    public IOHashKey getHashKey() {
        return getPresentationPool().getHashKey();
    }

    @Override
    public PresentationElement getRootElement() {
        return mDecoratedRootElement;
    }

    @Override
    public int getId() {
        return getPresentationPool().getId();
    }

}
