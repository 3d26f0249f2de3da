// Stand-in for the maker's utility library: one lock per key (keys compared with equals).
package neo.util;

import java.util.HashMap;
import java.util.Map;

public class Mutex {

    private final Map<Object, Thread> mOwners = new HashMap<Object, Thread>();

    private final Map<Object, Integer> mHolds = new HashMap<Object, Integer>();

    /**
     * Waits until the key is free, then holds it for the current thread.
     */
    public void aquire(Object pKey) throws InterruptedException {
        aquire(pKey, 0);
    }

    /**
     * Waits at most pTimeoutMillis (0 = no limit). After a timeout the caller goes on without
     * holding the key; its release is then ignored.
     */
    public synchronized void aquire(Object pKey, int pTimeoutMillis) throws InterruptedException {
        Thread current = Thread.currentThread();
        long end = System.currentTimeMillis() + pTimeoutMillis;
        while (mOwners.containsKey(pKey) && mOwners.get(pKey) != current) {
            if (pTimeoutMillis <= 0) {
                wait();
            } else {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                wait(left);
            }
        }
        mOwners.put(pKey, current);
        Integer holds = mHolds.get(pKey);
        mHolds.put(pKey, holds == null ? 1 : holds + 1);
    }

    /**
     * Frees the key if the current thread holds it.
     */
    public synchronized void release(Object pKey) {
        if (mOwners.get(pKey) != Thread.currentThread()) {
            return;
        }
        int holds = mHolds.get(pKey) - 1;
        if (holds > 0) {
            mHolds.put(pKey, holds);
        } else {
            mHolds.remove(pKey);
            mOwners.remove(pKey);
            notifyAll();
        }
    }
}
