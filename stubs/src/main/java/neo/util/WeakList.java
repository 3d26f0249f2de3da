// Stand-in for the maker's utility library: a list whose elements are held only weakly.
package neo.util;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Elements are stored as create(element) and read back through castObject(stored). By default
 * they are weak references, and collected elements leave the list (processQueue).
 */
public class WeakList extends AbstractList implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Object> mElements = new ArrayList<Object>();

    private transient ReferenceQueue<Object> mQueue;

    public Object get(int pIndex) {
        processQueue();
        return castObject(mElements.get(pIndex));
    }

    public int size() {
        processQueue();
        return mElements.size();
    }

    public void add(int pIndex, Object pElement) {
        processQueue();
        mElements.add(pIndex, create(pElement));
        modCount++;
    }

    public Object set(int pIndex, Object pElement) {
        processQueue();
        return castObject(mElements.set(pIndex, create(pElement)));
    }

    public Object remove(int pIndex) {
        processQueue();
        modCount++;
        return castObject(mElements.remove(pIndex));
    }

    /**
     * Drops the references whose elements were collected.
     */
    protected void processQueue() {
        Reference<?> reference;
        while (mQueue != null && (reference = mQueue.poll()) != null) {
            mElements.remove(reference);
            modCount++;
        }
    }

    protected Object create(Object pElement) {
        if (mQueue == null) {
            mQueue = new ReferenceQueue<Object>();
        }
        return new WeakReference<Object>(pElement, mQueue);
    }

    protected Object castObject(Object pStored) {
        return ((Reference<?>) pStored).get();
    }
}
