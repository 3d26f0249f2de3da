/*
 * Loads an article by id and, when it is staged, returns its published variant instead of the
 * staged article.
 */
package neo.xredsys.presentation;

import neo.util.collection.AbstractFetcher;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOAPI;

class PublishedArticleVariantFetcher extends AbstractFetcher<Article> {

	@Override
	public Article getImpl(int pArticleId) {
		final Article article = IOAPI.getAPI().getObjectLoader().getArticle(pArticleId);
		return article.isStaged() ? article.getPublishedVariant() : article;
	}
}
