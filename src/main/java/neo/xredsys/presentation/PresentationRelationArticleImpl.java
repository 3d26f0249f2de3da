/*
 * Presents the article on the right side of a relation as both the article and the relation.
 * Article data such as state, fields and tags comes from the thread-local presentation loader on
 * each call. getRelatedObject and getHashKey read a weak-reference holder seeded with the
 * relation's right side. Placement and priority are read from the relation's attributes.
 */
package neo.xredsys.presentation;

import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.util.List;
import java.util.Map;

import neo.xredsys.api.Article;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.Type;

import org.apache.commons.lang.Validate;

public class PresentationRelationArticleImpl
    extends PresentationArticleDecorator
    implements PresentationRelationArticle {
    private IORelation mRelation;
    private WeakReferenceHolder mArticleHolder;
    private int mArticleId;
    private int mPublicationId;

    PresentationRelationArticleImpl() {
    }

    public PresentationRelationArticleImpl(
        IORelation pIORelation,
        int pPublicationId) {
        Validate.notNull(pIORelation, "Relation may not be null");

        mRelation = pIORelation;
        // The fetcher ignores its argument and always fetches the published variant of the
        // relation's right object id.
        mArticleHolder =
            new WeakReferenceHolder(
                mRelation.getRight(),
                new PublishedArticleVariantFetcher() {
                @Override
                public Article getImpl(int pIgnored) {
                    return super.getImpl(
                        mRelation.getRight().getObjectId());
                }
            });
        mArticleId = mRelation.getRight().getObjectId();
        mPublicationId = pPublicationId;
    }

    @Override
    PresentationArticle getPresentationArticle() {
        PresentationArticle presentationArticle;

        // Looked up on every call. When the loader has no article for this id and publication, a
        // NullPresentationArticle is returned, so callers never get null.
        if ((presentationArticle =
            ThreadLocalPresentationLoader
                .getPresentationLoader()
                .getArticle(mArticleId, mPublicationId))
            == null) {
            presentationArticle = new NullPresentationArticle();
        }

        return presentationArticle;
    }

    @Override
    public int getPresentationRelationType() {
        return PresentationRelation.TYPE_ARTICLE;
    }

    @Override
    public String getPlacement() {
        // Requires a Type value under the attribute 'type'; the placement is that Type's name.
        return ((Type) mRelation.getAttribute("type")).getName();
    }

    @Override
    public Object getRelatedObject() {
        return mArticleHolder.get();
    }

    @Override
    public String getState() {
        return getPresentationArticle().getStateName();
    }

    @Override
    public Map<String, PresentationProperty<?>> getFields() {
        return getPresentationArticle().getFields();
    }

    @Override
    public int getPriority() {
        // Unboxes the 'priority' attribute, so the relation must carry an Integer there.
        return (Integer) mRelation.getAttribute("priority");
    }

    @Override
    public IOHashKey getHashKey() {
        return (IOHashKey) mArticleHolder.get();
    }

    @Override
    public List<PresentationTag> getTags() {
        return getPresentationArticle().getTags();
    }

}
