/*
 * Stand-in for the content engine's missing-object exception.
 */
package neo.xredsys.api;

public class NoSuchObjectException extends PersistentStoreException {
    public NoSuchObjectException(String pMessage) {
        super(pMessage);
    }

    public NoSuchObjectException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }

    public NoSuchObjectException(String pMessage, int pObjectType, int pObjectId) {
        super(pMessage + " (type " + pObjectType + ", id " + pObjectId + ")");
    }
}
