package neo.xredsys.presentation.fetcher;

import neo.util.collection.AbstractFetcher;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.ObjectLoader;

/**
 * Fetches the real object behind a IO hash key.
 */
public class IOHashKeyFetcher extends AbstractFetcher {

	private IOHashKey mHashKey;

	/**
	 * Create a fetcher for the hash key.
	 * @param pHashKey The hash key for which we want to fetch the related
	 * object.
	 */
	public IOHashKeyFetcher(IOHashKey pHashKey) {
		mHashKey = pHashKey;
	}

	/**
	 * Convert the hash key into a real object.
	 * @param pId Not used for anything. 
	 * @return A resolved object from the hash key.
	 */
	public Object getImpl(int pId) {
		// The key is resolved through the object loader on every call; pId plays no part, so every
		// index yields the object behind the same key.
		return getObjectLoader().getObject(mHashKey);
	}

	private ObjectLoader getObjectLoader() {
		return IOAPI.getAPI().getObjectLoader();
	}
}
