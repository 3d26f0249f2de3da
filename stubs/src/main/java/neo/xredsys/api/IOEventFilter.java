/*
 * Stand-in for the content engine's event filter.
 */
package neo.xredsys.api;

public interface IOEventFilter {
    boolean acceptEvent(IOEvent pEvent) throws Exception;
}
