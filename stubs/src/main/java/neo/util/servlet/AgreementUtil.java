/*
 * Stand-in for the engine's agreement check: no agreement is ever accepted here, so whatever
 * requires an agreement is denied (403) unless a test switched acceptance on.
 */
package neo.util.servlet;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.Section;
import neo.xredsys.presentation.PresentationArticle;

public final class AgreementUtil {
    private static volatile boolean sAcceptForTests;

    private AgreementUtil() {
    }

    /** Only tests call this: with true every agreement counts as accepted. */
    public static void setAcceptForTests(boolean pAccept) {
        sAcceptForTests = pAccept;
    }

    /**
     * True (after sending 403) when the section, or the request's article
     * ("com.drasatia.context.article"), requires an agreement that is not accepted.
     */
    public static boolean checkForAgreementsAbort(ServletRequest pRequest, ServletResponse pResponse,
                                                  Section pLastSection) {
        Object article = pRequest.getAttribute("com.drasatia.context.article");
        if (sAcceptForTests || pLastSection == null || !pLastSection.isAgreementRequired()
            && !(article instanceof PresentationArticle && ((PresentationArticle) article).isAgreementRequired())) {
            return false;
        }
        try {
            ((HttpServletResponse) pResponse).sendError(HttpServletResponse.SC_FORBIDDEN);
        } catch (IOException e) {
            throw new IllegalStateException("Could not deny access", e);
        }
        return true;
    }
}
