package neo.xredsys.presentation.list;

import neo.xredsys.api.Article;
import neo.xredsys.presentation.ArticlePresentationManager;

import org.apache.commons.collections.Transformer;

/**
 * Transforms Neo articles into presentation articles.
 */
public class PresentationArticleOutTransformer
	implements Transformer {

	/**
	 * Stays null until set; transform then throws a NullPointerException, so a manager must be
	 * given before use.
	 */
	private ArticlePresentationManager mManager = null;
	/**
	 * -1 marks an unset publication; the no-argument constructor leaves it so, and transform
	 * passes it on unchanged.
	 */
	private int mPublicationId = -1;

	/**
	 * Creates a transformer without a manager or publication.
	 * The manager and publication identifier *must* be set before use.
	 */
	public PresentationArticleOutTransformer() {
	}

	/**
	 * Create a presentation article transformer from a existing article
	 * presentation manager.
	 * @param pManager The article presentation manager which the presentation objects
	 * will be retrieved from.
	 * @param pPublicationId The publication identifier for which the presentation
	 * articles are retrieved.
	 */
	public PresentationArticleOutTransformer(ArticlePresentationManager pManager, int pPublicationId) {
		mManager = pManager;
		mPublicationId = pPublicationId;
	}

	/**
	 * Set the article presentation manager.
	 * @param pManager The article presentation manager which corresponds to
	 * this presentation article transformer.
	 */
	public void setArticlePresentationManager(ArticlePresentationManager pManager) {
		mManager = pManager;
	}

	/**
	 * Get the article presentation manager that is used by this transformer.
	 * @return The presentation article manager which the transformer transforms
	 * neo articles to presentation articles with.
	 */
	public ArticlePresentationManager getArticlePresentationManager() {
		return mManager;
	}

	/**
	 * Set the publication identifier for the set of articles.
	 * @param pPublicationId The publication identifier for the context which
	 * the transformer is related to.
	 */
	public void setPublicationId(int pPublicationId) {
		mPublicationId = pPublicationId;
	}

	/**
	 * Get the publication identifier that's in use for this transformer.
	 * @return The publication identifier corresponding to the context for
	 * this presentation article transformer.
	 */
	public int getPublicationId() {
		return mPublicationId;
	}

	/**
	 * Convert the argument from its Neo equivalent into a presentation article.
	 * @param pArticle The content repository article 
	 * @return The presentation equivalent to the given Neo article.
	 */
	public Object transform(Object pArticle) {
		// The input must be a Neo Article, or a ClassCastException is thrown. Only its id and the
		// publication reach the manager, which supplies the returned object.
		return mManager.getArticle(((Article)pArticle).getId(), mPublicationId);
	}
}
