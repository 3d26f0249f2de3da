// Stand-in for the maker's utility library: loads an object by its id.
package neo.util.collection;

import java.io.Serializable;

public interface Fetcher<T> extends Serializable {

    T get(int pId);
}
