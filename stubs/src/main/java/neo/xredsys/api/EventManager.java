/*
 * Stand-in for the content engine's event manager: listeners registered here get the content store's change events.
 */
package neo.xredsys.api;

public interface EventManager {
    void registerListener(IOEventListener pListener, IOEventFilter pFilter);

    void unregisterListener(IOEventListener pListener);
}
