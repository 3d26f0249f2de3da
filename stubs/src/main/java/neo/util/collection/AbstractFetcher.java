// Stand-in for the maker's utility library: base of fetchers; subclasses load in getImpl.
package neo.util.collection;

public abstract class AbstractFetcher<T> implements Fetcher<T> {

    private static final long serialVersionUID = 1L;

    public T get(int pId) {
        return getImpl(pId);
    }

    public abstract T getImpl(int pId);
}
