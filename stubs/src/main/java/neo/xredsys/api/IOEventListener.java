/*
 * Stand-in for the content engine's event listener.
 */
package neo.xredsys.api;

public interface IOEventListener {
    void handleEvent(IOEvent pEvent) throws Exception;
}
