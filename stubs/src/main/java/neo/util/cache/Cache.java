// Stand-in for the maker's utility library: an in-memory cache whose entries expire.
package neo.util.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Configured through the component container: CacheType (name, compared by its users) and
 * TimeToLive (seconds an entry lives; 0, the default, keeps entries until expired or flushed).
 * A null value is kept like any other (getObject answers null for it as for a miss).
 */
public class Cache<K, V> {

    private final Map<K, Entry<V>> mEntries = new HashMap<K, Entry<V>>();

    private String mCacheType;

    private long mTimeToLive;

    public String getCacheType() {
        return mCacheType;
    }

    public void setCacheType(String pCacheType) {
        mCacheType = pCacheType;
    }

    public void setTimeToLive(long pSeconds) {
        mTimeToLive = pSeconds;
    }

    public synchronized void addObject(K pKey, V pValue) {
        long expires = mTimeToLive > 0 ? System.currentTimeMillis() + mTimeToLive * 1000 : Long.MAX_VALUE;
        mEntries.put(pKey, new Entry<V>(pValue, expires));
    }

    /**
     * The value, or null when there is none or it has expired.
     */
    public synchronized V getObject(K pKey) {
        return hasObject(pKey) ? mEntries.get(pKey).mValue : null;
    }

    /**
     * True when the key has an entry that has not expired.
     */
    public synchronized boolean hasObject(K pKey) {
        Entry<V> entry = mEntries.get(pKey);
        if (entry != null && entry.mExpires <= System.currentTimeMillis()) {
            mEntries.remove(pKey);
            entry = null;
        }
        return entry != null;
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
        for (Iterator<Map.Entry<K, Entry<V>>> i = mEntries.entrySet().iterator(); i.hasNext();) {
            Map.Entry<K, Entry<V>> entry = i.next();
            if (!pFilter.accept(entry.getKey(), entry.getValue().mValue)) {
                i.remove();
            }
        }
    }

    private static class Entry<V> {
        final V mValue;
        final long mExpires;

        Entry(V pValue, long pExpires) {
            mValue = pValue;
            mExpires = pExpires;
        }
    }
}
