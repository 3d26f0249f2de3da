/*
 * Stand-in for the content engine's API utilities: the liveness rule of articles.
 */
package neo.xredsys.api;

import java.util.Date;

public final class APIUtil {
    private APIUtil() {
    }

    /** Live: state "published" and activated <= now < expires; null bounds are open, null now is now. */
    public static boolean isLive(Date pActivated, Date pExpires, String pStateName, Date pNow) {
        Date now = pNow == null ? new Date() : pNow;
        return "published".equals(pStateName)
               && (pActivated == null || !pActivated.after(now))
               && (pExpires == null || pExpires.after(now));
    }
}
