/*
 * Adapts a plain PresentationArticle into a PresentationRelationArticle with a fixed placement,
 * while the decorator superclass serves the article's own data.
 */
package neo.xredsys.presentation;

import java.util.List;

class PresentationRelationArticleWrapper extends PresentationArticleDecorator
		implements PresentationRelationArticle {

	private PresentationArticle mArticle;
	private String mPlacement;

	static PresentationRelationArticle wrap(PresentationArticle pPresentationArticle, String pPlacement) {
		// A null article gives null instead of a wrapper.
		return pPresentationArticle == null ? null : new PresentationRelationArticleWrapper(pPresentationArticle, pPlacement);
	}
	
	PresentationRelationArticleWrapper(PresentationArticle pArticle, String pPlacement) {
		super(pArticle);
		this.mArticle = pArticle;
		this.mPlacement = pPlacement;
	}

	@Override
	public String getPlacement() {
		return this.mPlacement;
	}

	@Override
	public int getPresentationRelationType() {
		return PresentationRelation.TYPE_ARTICLE;
	}

	@Override
	public Object getRelatedObject() {
		// The related object is the wrapped article itself.
		return this.mArticle;
	}

	@Override
	public String getState() {
		// The relation state is the wrapped article's state name.
		return getStateName();
	}

	@Override
	public List<PresentationTag> getTags() {
		return getPresentationArticle().getTags();
	}

}
