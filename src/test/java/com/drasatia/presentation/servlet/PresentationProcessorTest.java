/*
 * Runs PresentationProcessor against a fake APIResolver and a thread-local fake
 * PresentationLoader. The mutable flags and mArticle are read by those fakes on each call, so a
 * test can change them between runs. Each request is bound to the current thread through
 * ThreadLocalServletRequest before the processor sees it. run() adds the section and checks that a
 * 200 status and letting the chain go on always occur together.
 */
package com.drasatia.presentation.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.ServletRequest;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.drasatia.presentation.Fakes;
import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.servlet.APIResolver;
import com.drasatia.servlet.ThreadLocalServletRequest;

import neo.xredsys.api.Article;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationLoader;
import neo.xredsys.presentation.PresentationPool;

/** J4, J5, J8: pool and article resolution, preview, 404s and the remote address. */
public class PresentationProcessorTest
{
    /**
     * A new processor per test instance, so the header setting in setUp applies cleanly each time.
     */
    private final PresentationProcessor mProcessor = new PresentationProcessor ();
    private final Section mSection = Fakes.fake (Section.class, "getId", 11);
    private final PresentationPool mSectionPool = Fakes.fake (PresentationPool.class);
    private final PresentationPool mPreviewPool = Fakes.fake (PresentationPool.class);
    /**
     * These three flags are read when the fakes are called, not when they are created.
     */
    private boolean mSectionPublished = true;
    private boolean mArticlePublished = true;
    private boolean mInSection = true;
    private PresentationArticle mArticle = Fakes.fake (PresentationArticle.class, "getRelativeURI", URI.create ("story"),
        "inSection", (Function<Object[], Object>) a -> mInSection);

    @Before
    public void setUp ()
    {
        // Pool 203 has the preview type and 201 the frontpage type; any other id has no pool.
        final Map<Integer, Pool> pools = new HashMap<Integer, Pool> ();
        pools.put (203, Fakes.fake (Pool.class, "getType", new Type (Type.PoolType, 3, "frontpagePreview")));
        pools.put (201, Fakes.fake (Pool.class, "getType", new Type (Type.PoolType, 1, "frontpage")));
        // The remote address is read from this header.
        mProcessor.setUseRequestHeaderForRemoteAddr ("X-Forwarded-For");
        mProcessor.setAPIResolver (Fakes.fake (APIResolver.class,
            "isPublished", (Function<Object[], Object>) a -> a[0] instanceof Section ? mSectionPublished : mArticlePublished,
            "getPool", (Function<Object[], Object>) a -> pools.get (a[0]),
            "getType", new Type (Type.PoolType, 3, "frontpagePreview"),
            "getArticle", Fakes.fake (Article.class),
            "isTokenValid", (Function<Object[], Object>) a -> "t0k".equals (a[1])));
        ThreadLocalPresentationLoader.setPresentationLoader (Fakes.fake (PresentationLoader.class,
            "getPool", (Function<Object[], Object>) a -> a[1] instanceof Boolean ? mSectionPool : mPreviewPool,
            "getArticle", (Function<Object[], Object>) a -> mArticle));
    }

    private static MockHttpServletRequest request (String pContext, String... pParameters) throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest ();
        request.setAttribute ("com.drasatia.context.publication", Fakes.fake (Publication.class, "getId", 1));
        request.setAttribute ("com.drasatia.context", pContext);
        // Parameters come as name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pParameters.length; i += 2)
        {
            request.setParameter (pParameters[i], pParameters[i + 1]);
        }
        // setServletRequest is not public, so it is called through reflection to bind the request
        // to the current thread.
        Method bind = ThreadLocalServletRequest.class.getDeclaredMethod ("setServletRequest", ServletRequest.class);
        bind.setAccessible (true);
        bind.invoke (null, request);
        return request;
    }

    private int run (MockHttpServletRequest pRequest) throws Exception
    {
        pRequest.setAttribute ("com.drasatia.context.section", mSection);
        MockHttpServletResponse response = new MockHttpServletResponse ();
        boolean goesOn = mProcessor.doBefore (null, pRequest, response);
        assertEquals (response.getStatus () == 200, goesOn);
        return response.getStatus ();
    }

    @Test
    public void sectionPoolOrPreviewPoolElse404 () throws Exception
    {
        MockHttpServletRequest request = request ("sec");
        // A plain section request gets the section pool under the attribute pool.
        assertEquals (200, run (request));
        assertSame (mSectionPool, request.getAttribute ("pool"));
        // Pool 203 with a valid token gives a preview: the preview pool, no caching, the given now
        // as a Date, and previewAll.
        request = request ("sec", "poolId", "203", "token", "t0k", "now", "2024-05-01T10:00:00Z", "previewAll", "TRUE");
        assertEquals (200, run (request));
        assertSame (mPreviewPool, request.getAttribute ("com.drasatia.context.pool"));
        assertEquals (Boolean.TRUE, request.getAttribute ("com.drasatia.context.isPreview"));
        assertEquals (Boolean.TRUE, request.getAttribute ("com.drasatia.nocache"));
        assertEquals (new Date (1714557600000L), request.getAttribute ("com.drasatia.context.now"));
        assertEquals (Boolean.TRUE, request.getAttribute ("com.drasatia.context.previewAll"));
        // An empty poolID beside poolId 203 still gives the section pool without a preview.
        assertSame (mSectionPool, requestPool ("poolID", "", "poolId", "203", "token", "t0k"));
        // A non-numeric pool id falls back to the section pool.
        assertSame (mSectionPool, requestPool ("poolId", "x"));
        // A pool that is not a preview type, a bad token, and an unknown pool id each give a 404.
        for (String[] rejected : new String[][] {{"201", "t0k"}, {"203", "bad"}, {"999", "t0k"}})
        {
            assertEquals (404, run (request ("sec", "poolID", rejected[0], "token", rejected[1])));
        }
        // An unpublished section gives a 404.
        mSectionPublished = false;
        assertEquals (404, run (request ("sec")));
    }

    private PresentationPool requestPool (String... pParameters) throws Exception
    {
        MockHttpServletRequest request = request ("sec", pParameters);
        run (request);
        assertNull (request.getAttribute ("com.drasatia.context.isPreview"));
        return (PresentationPool) request.getAttribute ("pool");
    }

    private MockHttpServletRequest article (String... pParameters) throws Exception
    {
        MockHttpServletRequest request = request ("art", pParameters);
        request.setAttribute ("com.drasatia.context.article.id", 7);
        // old differs from the article's relative URI story, so the processor asks for a redirect.
        request.setAttribute ("com.drasatia.context.article.relativeURI", "old");
        return request;
    }

    @Test
    public void articlePublishedInSectionOrPreviewElse404 () throws Exception
    {
        MockHttpServletRequest request = article ();
        assertEquals (200, run (request));
        assertSame (mArticle, request.getAttribute ("article"));
        assertEquals (Boolean.TRUE, request.getAttribute ("com.drasatia.context.redirect"));
        request = article ();
        request.setAttribute ("com.drasatia.context.article.relativeURI", "story");
        run (request);
        // A matching relative URI means no redirect.
        assertNull (request.getAttribute ("com.drasatia.context.redirect"));
        mInSection = false;
        // An article outside the request's section gives a 404.
        assertEquals (404, run (article ()));
        mInSection = true;
        mArticlePublished = false;
        // An unpublished article with a bad token gives a 404, and with a valid token it is shown
        // as a preview, under the context attribute and without a redirect.
        assertEquals (404, run (article ("token", "bad")));
        request = article ("token", "t0k");
        assertEquals (200, run (request));
        assertSame (mArticle, request.getAttribute ("com.drasatia.context.article"));
        assertNull (request.getAttribute ("com.drasatia.context.redirect"));
        mArticle = null;
        // When the loader finds no article, the result is a 404.
        assertEquals (404, run (article ("token", "t0k")));
    }

    @Test
    public void remoteAddressAndStaleRules () throws Exception
    {
        // Each row is header, existing attribute, expected attribute: the header is used, a blank
        // header falls back to the request's own address, and an existing attribute is kept.
        String[][] cases = {{"10.0.0.1", null, "10.0.0.1"}, {" ", null, "127.0.0.1"}, {"10.0.0.1", "kept", "kept"}};
        for (String[] c : cases)
        {
            MockHttpServletRequest request = request (null);
            request.addHeader ("X-Forwarded-For", c[0]);
            request.setAttribute ("com.drasatia.context.remoteaddr", c[1]);
            run (request);
            assertEquals (c[2], request.getAttribute ("com.drasatia.context.remoteaddr"));
        }
        MockHttpServletRequest request = request (null);
        // With no forwarded header and no response, the processor goes on and sets no remote
        // address.
        assertTrue (mProcessor.doBefore (null, request, null));
        assertNull (request.getAttribute ("com.drasatia.context.remoteaddr"));
        // Stale content is allowed unless nocache is set, either as a request attribute or as a
        // parameter.
        assertTrue (mProcessor.allowStale (request));
        request.setAttribute ("com.drasatia.nocache", Boolean.TRUE);
        assertFalse (mProcessor.allowStale (request));
        assertFalse (mProcessor.allowStale (request (null, "com.drasatia.nocache", "true")));
    }
}
