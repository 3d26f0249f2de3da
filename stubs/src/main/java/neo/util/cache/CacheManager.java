// Stand-in for the maker's utility library: marks a class that manages caches.
package neo.util.cache;

public interface CacheManager {
}
