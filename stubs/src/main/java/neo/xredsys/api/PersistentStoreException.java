/*
 * Stand-in for the content engine's store failure exception.
 */
package neo.xredsys.api;

public class PersistentStoreException extends RuntimeException {
    public PersistentStoreException(String pMessage) {
        super(pMessage);
    }

    public PersistentStoreException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
