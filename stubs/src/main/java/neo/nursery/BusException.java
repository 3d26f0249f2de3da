// Stand-in for the maker's component container: a component could not be found or made.
package neo.nursery;

public class BusException extends Exception {

    private static final long serialVersionUID = 1L;

    public BusException(String pMessage) {
        super(pMessage);
    }

    public BusException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
