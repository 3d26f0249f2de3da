package neo.xredsys.presentation.list;

import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

import neo.xredsys.api.LatestArticlesQuery;
import neo.xredsys.content.article.ListManager;
import neo.xredsys.presentation.ArticlePresentationManager;
import neo.xredsys.presentation.PresentationLoader;

import org.apache.commons.collections.Transformer;

/**
 * A facade to the Neo ListManager object that will make sure the adapter to
 * the presentationAPI is in place and the result is immutable.
 */
public class ListManagerFacade {

	private ArticlePresentationManager mArticlePresentationManager;
	private ListManager mListManager;

	/**
	 * Get the article presentation manager to be used by this facade.
	 * @return The article presentation manager of the thread local request loader,
	 * or the one set on this facade if there is no such loader.
	 */
	public ArticlePresentationManager getArticlePresentationManager() {
		PresentationLoader requestLoader =
			ThreadLocalPresentationLoader.getPresentationLoader();
		// The request loader bound to the current thread takes precedence; the manager set on this
		// facade is used only when no such loader is bound.
		return requestLoader == null ? mArticlePresentationManager :
			requestLoader.getArticlePresentationManager();
	}

	/**
	 * Set the article presentation manager to be used by this facade.
	 * @param pArticlePresentationManager The article presentation manager tied to this facade.
	 */
	public void setArticlePresentationManager(
			ArticlePresentationManager pArticlePresentationManager) {
		mArticlePresentationManager = pArticlePresentationManager;
	}

	/**
	 * Get the delegate list manager behind this facade.
	 * @return The delegated list manager behind this facade.
	 */
	public ListManager getListManager() {
		return mListManager;
	}

	/**
	 * Set the delegate list manager behind this facade.
	 * @param pListManager The delegate list manager behind this facade.
	 */
	public void setListManager(ListManager pListManager) {
		mListManager = pListManager;
	}

	/**
	 * Get a list of article presentation objects.
	 * @param pLatestArticlesQuery The Neo query that actually determines the
	 * composition of the list.
	 * @return An immutable list whose elements are transformed on access.
	 */
	public List getArticles(LatestArticlesQuery pLatestArticlesQuery) {
		final List articles = getListManager().getArticles(pLatestArticlesQuery);
		// The manager is captured once here, so elements read later from the returned list use the
		// manager chosen at this call, even when read from another thread.
		final Transformer transformer = new PresentationArticleOutTransformer(getArticlePresentationManager(),
								   pLatestArticlesQuery.getPublicationId());
		// No copy is made: each get transforms again from the delegate list, so size and contents
		// follow that list and repeated reads give fresh transformed objects.
		return Collections.unmodifiableList(new AbstractList() {

			public Object get(int index) {
				 return transformer.transform(articles.get(index));
			}

			public int size() {
				return articles.size();
			}
		});
	}
}
