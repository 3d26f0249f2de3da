// Stand-in for the maker's utility library: an in-memory cache.
package neo.util.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Configured through the component container: CacheType (name, compared by its users). Entries
 * stay until expired or flushed.
 * A null value is kept like any other (getObject answers null for it as for a miss).
 */
public class Cache<K, V> {

    private final Map<K, V> mEntries = new HashMap<K, V>();

    private String mCacheType;

    public String getCacheType() {
        return mCacheType;
    }

    public void setCacheType(String pCacheType) {
        mCacheType = pCacheType;
    }

    public synchronized void addObject(K pKey, V pValue) {
        mEntries.put(pKey, pValue);
    }

    public synchronized V getObject(K pKey) {
        return mEntries.get(pKey);
    }

    public synchronized boolean hasObject(K pKey) {
        return mEntries.containsKey(pKey);
    }

    public synchronized void expireObject(K pKey) {
        mEntries.remove(pKey);
    }

    public synchronized void flushCache() {
        mEntries.clear();
    }

    /**
     * Drops every entry the filter does not accept.
     */
    public synchronized void remove(CacheFilter<K, V> pFilter) {
        for (Iterator<Map.Entry<K, V>> i = mEntries.entrySet().iterator(); i.hasNext();) {
            Map.Entry<K, V> entry = i.next();
            if (!pFilter.accept(entry.getKey(), entry.getValue())) {
                i.remove();
            }
        }
    }
}
