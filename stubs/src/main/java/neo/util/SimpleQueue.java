// Stand-in for the maker's utility library: a blocking first-in first-out queue.
package neo.util;

import java.util.LinkedList;

public class SimpleQueue {

    private final LinkedList<Object> mElements = new LinkedList<Object>();

    public synchronized void enqueue(Object pObject) {
        mElements.addLast(pObject);
        notifyAll();
    }

    /**
     * Waits until an element is there and removes the oldest one.
     */
    public synchronized Object dequeue() throws InterruptedException {
        while (mElements.isEmpty()) {
            wait();
        }
        return mElements.removeFirst();
    }
}
