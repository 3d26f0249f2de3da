// Stand-in for the maker's utility library: marks an object that is kept in caches.
package neo.util.cache;

public interface CacheObject {
}
