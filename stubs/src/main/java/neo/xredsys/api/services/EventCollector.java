/*
 * Stand-in for the content engine's event collector: collects the content store's change events
 * and hands each to the started AsyncEventListenerServices that use this collector.
 */
package neo.xredsys.api.services;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import neo.xredsys.api.IOEvent;
import neo.xredsys.stub.StoreEvents;

public class EventCollector {
    private final List<AsyncEventListenerService> mServices = new CopyOnWriteArrayList<>();

    public EventCollector() {
        StoreEvents.get().addReceiver(this::collect);
    }

    void addService(AsyncEventListenerService pService) {
        mServices.add(pService);
    }

    void removeService(AsyncEventListenerService pService) {
        mServices.remove(pService);
    }

    private void collect(IOEvent pEvent) {
        for (AsyncEventListenerService service : mServices) {
            service.deliver(pEvent);
        }
    }
}
