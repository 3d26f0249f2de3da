// Stand-in for the maker's utility library: a list of ids read as the objects a fetcher loads.
package neo.util.collection;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class FetchList extends AbstractList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Fetcher mFetcher;

    private final List<Integer> mIds = new ArrayList<Integer>();

    public FetchList(Fetcher pFetcher) {
        mFetcher = pFetcher;
    }

    public void add(int pId) {
        mIds.add(pId);
        modCount++;
    }

    /**
     * Loads the element through the fetcher on every read.
     */
    public Object get(int pIndex) {
        return mFetcher.get(mIds.get(pIndex));
    }

    public int size() {
        return mIds.size();
    }
}
