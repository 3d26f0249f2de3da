/*
 * Stand-in for the content engine's asynchronous event listener service: once started
 * (doStartService -> startEventListener) it gets the events of its collector, and handles those
 * it accepts, one at a time, on its own thread (or on the notifying thread when synchronous).
 */
package neo.xredsys.api.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import neo.nursery.AbstractNurseryService;
import neo.xredsys.api.IOEvent;

public abstract class AsyncEventListenerService extends AbstractNurseryService {
    private final boolean mSynchronous;
    private EventCollector mCollector;
    private ExecutorService mExecutor;

    protected AsyncEventListenerService(boolean pSynchronous) {
        mSynchronous = pSynchronous;
    }

    public EventCollector getCollector() {
        return mCollector;
    }

    public void setCollector(EventCollector pCollector) {
        mCollector = pCollector;
    }

    protected abstract void startEventListener() throws Exception;

    protected abstract void stopEventListener() throws Exception;

    protected abstract boolean accept(IOEvent pEvent) throws Exception;

    protected abstract void handle(IOEvent pEvent) throws Exception;

    @Override
    protected void startService() throws Exception {
        startEventListener();
        if (!mSynchronous) {
            mExecutor = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, getClass().getSimpleName() + "-events");
                thread.setDaemon(true);
                return thread;
            });
        }
        mCollector.addService(this);
    }

    @Override
    protected void stopService() throws Exception {
        mCollector.removeService(this);
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        stopEventListener();
    }

    void deliver(IOEvent pEvent) {
        if (mSynchronous) {
            process(pEvent);
        } else {
            mExecutor.execute(() -> process(pEvent));
        }
    }

    private void process(IOEvent pEvent) {
        try {
            if (accept(pEvent)) {
                handle(pEvent);
            }
        } catch (Exception e) {
            mLogger.error("Failed to handle " + pEvent, e);
        }
    }
}
