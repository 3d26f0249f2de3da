/*
 * Stand-in for the content engine's event manager: registered listeners get, through their
 * filters, the events of the content store's changes, on the thread that found the change.
 */
package neo.xredsys.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import neo.xredsys.api.EventManager;
import neo.xredsys.api.IOEvent;
import neo.xredsys.api.IOEventFilter;
import neo.xredsys.api.IOEventListener;

public class StoreEventManager implements EventManager {
    private static final Logger LOGGER = Logger.getLogger(StoreEventManager.class);

    private final Map<IOEventListener, IOEventFilter> mListeners = new ConcurrentHashMap<>();

    public StoreEventManager() {
        StoreEvents.get().addReceiver(this::dispatch);
    }

    public void registerListener(IOEventListener pListener, IOEventFilter pFilter) {
        mListeners.put(pListener, pFilter);
    }

    public void unregisterListener(IOEventListener pListener) {
        mListeners.remove(pListener);
    }

    private void dispatch(IOEvent pEvent) {
        for (Map.Entry<IOEventListener, IOEventFilter> entry : mListeners.entrySet()) {
            try {
                if (entry.getValue().acceptEvent(pEvent)) {
                    entry.getKey().handleEvent(pEvent);
                }
            } catch (Exception e) {
                LOGGER.error("Listener " + entry.getKey() + " failed on " + pEvent, e);
            }
        }
    }
}
