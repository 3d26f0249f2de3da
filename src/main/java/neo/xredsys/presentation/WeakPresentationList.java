/*
 * List of presentation objects held through WeakReferenceHolder entries that share one fetcher.
 * When the garbage collector clears an entry's object, reading that entry fetches the object again
 * by its id.
 */
package neo.xredsys.presentation;

import java.io.Serializable;

import neo.util.WeakList;
import neo.util.collection.AbstractFetcher;

public class WeakPresentationList extends WeakList implements Serializable {

    private final AbstractFetcher mFetcher;

    public WeakPresentationList(AbstractFetcher pFetcher) {
        mFetcher = pFetcher;
    }

    /**
     * Stores only the ids; the object is fetched the first time the entry is read.
     */
    public void add(int pObjectId, int pPublicationId) {
        super.add(new WeakReferenceHolder(pObjectId, pPublicationId, mFetcher));
    }

    protected void processQueue() {
    }

    /**
     * Wraps each added element; the holder takes the id and publication from the element's type.
     */
    @SuppressWarnings({"unchecked"})
    protected Object create(Object element) {
        return new WeakReferenceHolder(element, mFetcher);
    }

    /**
     * Unwraps an entry, reloading the object through the fetcher if its weak reference has been
     * cleared.
     */
    protected Object castObject(Object o) {
        return ((WeakReferenceHolder) o).get();
    }
}
