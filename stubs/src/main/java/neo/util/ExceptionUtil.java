// Stand-in for the maker's utility library: exception helpers.
package neo.util;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /**
     * Sets the cause of pException and returns pException.
     */
    public static Throwable initCause(Throwable pException, Throwable pCause) {
        return pException.initCause(pCause);
    }
}
