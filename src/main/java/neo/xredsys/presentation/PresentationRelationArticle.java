package neo.xredsys.presentation;

/**
 * A PresentationArticle that is also a PresentationRelation to that article.
 *
 * @see neo.xredsys.presentation.PresentationRelation
 */
@Deprecated
public interface PresentationRelationArticle extends PresentationArticle, PresentationRelation
{
}
