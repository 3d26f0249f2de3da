// Stand-in for the maker's utility library: chooses the cache entries to keep.
package neo.util.cache;

public interface CacheFilter<K, V> {

    /**
     * True to keep the entry, false to let Cache.remove(CacheFilter) drop it.
     */
    boolean accept(K pKey, V pValue);
}
