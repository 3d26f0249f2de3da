/*
 * Runs the agreement, template dispatch, redirect, last-modified and section processors alone,
 * through doBefore with mock requests and responses. The section, article and context are passed
 * in request attributes, and doBefore returns whether the chain goes on. Each test reads the
 * outcome from the status, the forwarded URL, headers and attributes.
 */
package com.drasatia.presentation.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.function.Function;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.drasatia.presentation.Fakes;
import com.drasatia.servlet.APIResolver;

import neo.xredsys.api.Section;
import neo.xredsys.presentation.PresentationArticle;

/** J4, J7, J9, J10: section attributes, agreements, the template forward, redirect and last modified. */
public class PageProcessorsTest
{
    /**
     * OPEN sets no answers, while RESTRICTED answers true to isAgreementRequired.
     */
    private static final Section OPEN = Fakes.fake (Section.class);
    private static final Section RESTRICTED = Fakes.fake (Section.class, "isAgreementRequired", true);

    private static MockHttpServletRequest request (String pContext, Section pSection, PresentationArticle pArticle)
    {
        MockHttpServletRequest request = new MockHttpServletRequest ();
        request.setAttribute ("com.drasatia.context", pContext);
        request.setAttribute ("com.drasatia.context.section", pSection);
        request.setAttribute ("com.drasatia.context.article", pArticle);
        return request;
    }

    private static PresentationArticle article (boolean pAgreement, Section pHome)
    {
        // Every fake article has the same URL and a last-modified time of 1000 ms.
        return Fakes.fake (PresentationArticle.class, "isAgreementRequired", pAgreement, "getHomeSection", pHome,
            "getUrl", "http://h/news/story", "getLastModifiedDateAsDate", new Date (1000L));
    }

    /**
     * Returns whether access was denied. The processor always lets the chain go on, and it sets
     * 403 exactly when it sets the denial attribute.
     */
    private static boolean denied (MockHttpServletRequest pRequest, boolean pAlwaysAllowPreview) throws Exception
    {
        AgreementProcessor processor = new AgreementProcessor ();
        processor.setAlwaysAllowPreview (pAlwaysAllowPreview);
        MockHttpServletResponse response = new MockHttpServletResponse ();
        assertTrue (processor.doBefore (null, pRequest, response));
        boolean denied = Boolean.TRUE.equals (pRequest.getAttribute ("com.drasatia.agreement.accessDenied"));
        assertEquals (denied ? 403 : 200, response.getStatus ());
        return denied;
    }

    @Test
    public void agreementFollowsTheRequestSectionAndPreviewOnlyWhenAllowed () throws Exception
    {
        // The request's section decides, not the article's flags or its home section: a restricted
        // section denies an open article, and an open section admits a restricted one.
        assertTrue (denied (request ("art", RESTRICTED, article (false, OPEN)), true));
        assertFalse (denied (request ("art", OPEN, article (false, RESTRICTED)), true));
        // An article context with no article is not denied, even in a restricted section.
        assertFalse (denied (request ("art", RESTRICTED, null), true));
        MockHttpServletRequest preview = request ("sec", RESTRICTED, null);
        preview.setAttribute ("com.drasatia.context.isPreview", Boolean.TRUE);
        // A preview is still checked when previews are not always allowed.
        assertTrue (denied (preview, false));
    }

    private static MockHttpServletResponse dispatch (MockHttpServletRequest pRequest, boolean pContinues) throws Exception
    {
        TemplateDispatchProcessor processor = new TemplateDispatchProcessor ();
        processor.setPage ("/template/page.jsp");
        MockHttpServletResponse response = new MockHttpServletResponse ();
        assertEquals (pContinues, processor.doBefore (null, pRequest, response));
        return response;
    }

    @Test
    public void templateForwardOverrideQueryStringNoneAnd404 () throws Exception
    {
        MockHttpServletRequest request = request ("sec", OPEN, null);
        request.setAttribute ("com.drasatia.context.pool", "pool");
        // A section with a pool is forwarded to the configured page, and the chain stops.
        assertEquals ("/template/page.jsp", dispatch (request, false).getForwardedUrl ());
        request.setAttribute ("com.drasatia.context.forward", "/other.jsp");
        request.setAttribute ("com.drasatia.context.queryString", "a=1");
        // A forward attribute replaces the page, and the query string is appended after a question
        // mark.
        assertEquals ("/other.jsp?a=1", dispatch (request, false).getForwardedUrl ());
        request.setAttribute ("com.drasatia.context.forward", "NONE");
        // NONE means no forward, so the chain goes on.
        assertNull (dispatch (request, true).getForwardedUrl ());
        request.setAttribute ("com.drasatia.context.forward", null);
        request.setAttribute ("com.drasatia.agreement.accessDenied", Boolean.TRUE);
        // With access denied there is no forward, and the chain still stops.
        assertNull (dispatch (request, false).getForwardedUrl ());
        // An article context is forwarded without a pool.
        assertEquals ("/template/page.jsp", dispatch (request ("art", OPEN, article (false, OPEN)), false).getForwardedUrl ());
        MockHttpServletRequest poolless = request ("sec", OPEN, null);
        // A section with no pool gets a 404.
        assertEquals (404, dispatch (poolless, false).getStatus ());
        poolless.setAttribute ("com.drasatia.context.isPreview", Boolean.TRUE);
        // A preview is forwarded even without a pool.
        assertEquals ("/template/page.jsp", dispatch (poolless, false).getForwardedUrl ());
        poolless.setAttribute ("com.drasatia.context.path", "BINARY/a.jpg");
        // A BINARY path goes on down the chain without a forward.
        assertNull (dispatch (poolless, true).getForwardedUrl ());
    }

    @Test
    public void canonicalRedirectKeepsPathAndLastModifiedIsSet () throws Exception
    {
        MockHttpServletRequest request = request ("art", OPEN, article (false, OPEN));
        request.setAttribute ("com.drasatia.context.path", "/BINARY/a b.jpg");
        MockHttpServletResponse response = new MockHttpServletResponse ();
        // Without the redirect attribute the processor only lets the chain go on.
        assertTrue (new ArticleRedirectProcessor ().doBefore (null, request, response));
        request.setAttribute ("com.drasatia.context.redirect", Boolean.TRUE);
        assertFalse (new ArticleRedirectProcessor ().doBefore (null, request, response));
        assertEquals (301, response.getStatus ());
        // The request path is appended to the article URL with the space percent-encoded, and the
        // redirect is permanent (301).
        assertEquals ("http://h/news/story/BINARY/a%20b.jpg", response.getHeader ("Location"));
        new LastModifiedProcessor ().doBefore (null, request, response);
        // The article's last-modified time is stored as milliseconds.
        assertEquals (1000L, request.getAttribute ("com.drasatia.context.content.lastModified"));
        request = request ("sec", OPEN, null);
        new LastModifiedProcessor ().doBefore (null, request, response);
        // A section request has no article, so no time is set.
        assertNull (request.getAttribute ("com.drasatia.context.content.lastModified"));
    }

    @Test
    public void sectionSetsDocRootOr404 () throws Exception
    {
        // news is two parent levels below the root, so the document root is ../../.
        Section news = Fakes.fake (Section.class, "getParent", Fakes.fake (Section.class, "getParent", Fakes.fake (Section.class)));
        PresentationSectionProcessor processor = new PresentationSectionProcessor ();
        // The resolver knows only section 11.
        processor.setAPIResolver (Fakes.fake (APIResolver.class, "getSection",
            (Function<Object[], Object>) a -> a[0].equals (11) ? news : null));
        MockHttpServletRequest request = request ("sec", null, null);
        request.setAttribute ("com.drasatia.context.section.id", 11);
        assertTrue (processor.doBefore (null, request, new MockHttpServletResponse ()));
        assertEquals (news, request.getAttribute ("section"));
        assertEquals ("../../", request.getAttribute ("docRoot"));
        request.setAttribute ("com.drasatia.context.section.id", 12);
        MockHttpServletResponse response = new MockHttpServletResponse ();
        // An unknown section id makes doBefore return false with a 404.
        assertFalse (processor.doBefore (null, request, response));
        assertEquals (404, response.getStatus ());
    }
}
