package neo.xredsys.presentation.fetcher;

import com.drasatia.presentation.ThreadLocalPresentationLoader;

import neo.util.collection.Fetcher;

/**
 * This is a fetcher for the presentation API article objects.
 * The fetcher rely on a Drasatia presentation API thread local
 * loader instance.
 */
public class PresentationArticleFetcher
	implements Fetcher {

	private int mPublicationId;

	/**
	 * Create a new fetcher tied to a specific publication.
	 * @param pPublicationId The publication identifier for which the presentation
	 * objects must exist.
	 */
	public PresentationArticleFetcher(int pPublicationId) {
		mPublicationId = pPublicationId;
	}

	/**
	 * Fetch a article presentation objects from its identifier.
	 * @param pId The drasatia content object identifier.
	 * @return The object tied to the ThreadLocal request loader.
	 */
	public Object get(int pId) {
		// The loader is looked up on each call from the calling thread, so the result depends on
		// the thread that calls get, not the one that built this fetcher.
		return ThreadLocalPresentationLoader.getPresentationLoader().getArticle(pId, mPublicationId);
	}
}
