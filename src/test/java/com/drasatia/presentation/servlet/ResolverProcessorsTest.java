/*
 * Exercises four request processors — publication, section, article by id and article by URL —
 * with mock requests. Each check reads back the request attributes a processor leaves for the next
 * one. The helpers set the publication name "demo" and the context path up front, as an earlier
 * processor would. Section lookups go through stub loaders over the content JSON named in the
 * static block. Redirect cases are told apart by a false return from doBefore and a 301 response.
 */
package com.drasatia.presentation.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;

import com.drasatia.presentation.Fakes;
import com.drasatia.servlet.APIResolver;
import com.drasatia.servlet.DrasatiaAPIResolverImpl;

import neo.xredsys.config.ServerConfig;
import neo.xredsys.stub.StoreObjectLoader;
import neo.xredsys.stub.StoreRelationLoader;
import neo.xredsys.stub.StoreTypeManager;

/** J2, J3, J5, J6: the path and attribute rules of the resolving processors. */
public class ResolverProcessorsTest
{
    /**
     * Set before any stub loader or type manager reads the content file.
     */
    static
    {
        System.setProperty ("engine.content", "src/test/resources/content.json");
    }

    /**
     * Shared across the calls within one test, so a servlet context name set in one step stays for
     * the following steps.
     */
    private final MockServletContext mContext = new MockServletContext ();

    private static MockHttpServletRequest request (String pPath)
    {
        // The path serves as both the request URI and the context-path attribute that the
        // processors consume.
        MockHttpServletRequest request = new MockHttpServletRequest ("GET", pPath);
        request.setAttribute ("com.drasatia.publication.name", "demo");
        request.setAttribute ("com.drasatia.context.path", pPath);
        return request;
    }

    /**
     * Asserts the processor lets the chain continue, then returns the name it resolved.
     */
    private String publicationName (MockHttpServletRequest pRequest, String pConfigured) throws Exception
    {
        PublicationResolverProcessor processor = new PublicationResolverProcessor ();
        processor.setPublicationName (pConfigured);
        assertTrue (processor.doBefore (mContext, pRequest, new MockHttpServletResponse ()));
        return (String) pRequest.getAttribute ("com.drasatia.publication.name");
    }

    @Test
    public void publicationNameComesFromAttributeConfigContextPathOrContextName () throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest ();
        request.setAttribute ("com.drasatia.publication.name", "earlier");
        // A non-empty existing attribute wins over the configured name.
        assertEquals ("earlier", publicationName (request, "demo"));
        request.setAttribute ("com.drasatia.publication.name", "");
        // An empty attribute counts as unset, so the configured name is used.
        assertEquals ("demo", publicationName (request, "demo"));
        request = new MockHttpServletRequest ();
        request.setContextPath ("/a/b");
        // With neither attribute nor configuration, the context path is used without its leading
        // slash: "/a/b" gives "a/b".
        assertEquals ("a/b", publicationName (request, null));
        request.setAttribute ("com.drasatia.publication.name", "");
        request.setContextPath ("/");
        mContext.setServletContextName ("/site");
        // With context path "/" and an empty configured name, the servlet context name is used,
        // also stripped: "/site" gives "site".
        assertEquals ("site", publicationName (request, ""));
        request.setAttribute ("com.drasatia.publication.name", "");
        mContext.setServletContextName ("/");
        // When every source is empty or "/", the result is the empty string rather than null.
        assertEquals ("", publicationName (request, null));
    }

    @Test
    public void contextPathIsKeptOrJoinedFromServletPathAndPathInfo () throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest ();
        request.setServletPath ("/news");
        request.setPathInfo ("/a/b");
        publicationName (request, "demo");
        // With no context-path attribute, the processor joins servlet path and path info.
        assertEquals ("/news/a/b", request.getAttribute ("com.drasatia.context.path"));
        request.setAttribute ("com.drasatia.context.path", "/kept");
        publicationName (request, "demo");
        // An existing attribute is left alone.
        assertEquals ("/kept", request.getAttribute ("com.drasatia.context.path"));
    }

    private static SectionResolverProcessor sectionResolver ()
    {
        // A real API resolver over the stub store, so section ids come from the content file.
        DrasatiaAPIResolverImpl resolver = new DrasatiaAPIResolverImpl ();
        resolver.setObjectLoader (new StoreObjectLoader ());
        resolver.setRelationLoader (new StoreRelationLoader ());
        resolver.setTypeManager (new StoreTypeManager ());
        SectionResolverProcessor processor = new SectionResolverProcessor ();
        processor.setAPIResolver (resolver);
        return processor;
    }

    @Test
    public void sectionResolutionSetsSectionAndRemainingPath () throws Exception
    {
        SectionResolverProcessor processor = sectionResolver ();
        // Columns: path, Host header or null, expected section id, remaining path. A matched
        // section name is consumed with its slash, "index.jsp" leaves an empty rest, and "/" falls
        // back to section 10, as does "/x" with an unknown Host (leaving "x").
        String[][] cases = {{"/news/first-story", null, "11", "first-story"}, {"/news/index.jsp", null, "11", ""},
                            {"/", null, "10", ""}, {"/x", "other", "10", "x"}};
        for (String[] c : cases)
        {
            MockHttpServletRequest request = request (c[0]);
            if (c[1] != null)
            {
                request.addHeader ("Host", c[1]);
            }
            assertTrue (processor.doBefore (mContext, request, new MockHttpServletResponse ()));
            assertEquals (c[0], Integer.valueOf (c[2]), request.getAttribute ("com.drasatia.context.section.id"));
            assertEquals (c[0], c[3], request.getAttribute ("com.drasatia.context.path"));
            assertEquals ("sec", request.getAttribute ("com.drasatia.context"));
        }
        MockHttpServletRequest unknown = request ("/news/");
        unknown.setAttribute ("com.drasatia.publication.name", "nope");
        // An unknown publication still lets the chain continue, but no context type is set.
        assertTrue (processor.doBefore (mContext, unknown, new MockHttpServletResponse ()));
        assertNull (unknown.getAttribute ("com.drasatia.context"));
    }

    private static String redirect (MockHttpServletRequest pRequest) throws Exception
    {
        MockHttpServletResponse response = new MockHttpServletResponse ();
        // A redirect stops the chain (false) and answers with a permanent 301.
        assertTrue (!sectionResolver ().doBefore (new MockServletContext (), pRequest, response));
        assertEquals (301, response.getStatus ());
        return response.getHeader ("Location");
    }

    @Test
    public void aliasAndMissingSlashRedirect () throws Exception
    {
        // The alias "/latest" redirects to the section's canonical path with its trailing slash.
        assertEquals ("http://localhost:8080/news/", redirect (request ("/latest")));
        MockHttpServletRequest request = request ("/news");
        request.setServletPath ("/news");
        // A section path missing its slash is redirected. Port 80 is omitted for http, and the
        // mock's default port is 80.
        assertEquals ("http://localhost/news/", redirect (request));
        request.setScheme ("https");
        request.setServerPort (8443);
        request.setContextPath ("/ctx");
        // A non-default https port is kept and the context path is put before the section path.
        assertEquals ("https://localhost:8443/ctx/news/", redirect (request));
        request.setScheme ("http");
        request.setServerPort (443);
        // Port 443 is still written for http, since it is only https's default.
        assertEquals ("http://localhost:443/ctx/news/", redirect (request));
    }

    private static MockHttpServletRequest resolveId (String pSuffix, String pPath) throws Exception
    {
        ServerConfig config = new ServerConfig ();
        // The article id is the number between the prefix "article" and the configured suffix.
        config.setArticlePagePrefix ("article");
        config.setArticlePageSuffix (pSuffix);
        ArticleResolverProcessor processor = new ArticleResolverProcessor ();
        processor.setServerConfig (config);
        MockHttpServletRequest request = request (pPath);
        assertTrue (processor.doBefore (null, request, null));
        return request;
    }

    @Test
    public void articleIdFromPrefixAndSuffix () throws Exception
    {
        // Columns: suffix, path, expected id, relative URI, remaining path. The relative URI ends
        // at the suffix or at the end of the id, and anything after it (a slash part or a query)
        // stays as the path.
        String[][] cases = {{".ece", "article123.ece/x", "123", "article123.ece", "/x"},
                            {".ece", "article123.ece", "123", "article123.ece", ""},
                            {"", "article7/x", "7", "article7", "/x"}, {"", "article7?a=1", "7", "article7", "?a=1"}};
        for (String[] c : cases)
        {
            MockHttpServletRequest request = resolveId (c[0], c[1]);
            assertEquals (c[1], Integer.valueOf (c[2]), request.getAttribute ("com.drasatia.context.article.id"));
            assertEquals (c[1], c[3], request.getAttribute ("com.drasatia.context.article.relativeURI"));
            assertEquals (c[1], c[4], request.getAttribute ("com.drasatia.context.path"));
            assertEquals ("art", request.getAttribute ("com.drasatia.context"));
        }
        // Rejected: a zero id, a non-numeric id, a missing suffix, a leading slash and another
        // prefix. Each leaves the path unchanged and sets no id.
        for (String path : new String[] {"article0.ece", "articlex.ece", "article12", "/article12.ece", "story.ece"})
        {
            MockHttpServletRequest request = resolveId (".ece", path);
            assertNull (path, request.getAttribute ("com.drasatia.context.article.id"));
            assertEquals (path, request.getAttribute ("com.drasatia.context.path"));
        }
    }

    @Test
    public void articleUrlLongestMatchingPrefixWins () throws Exception
    {
        final Map<String, Integer> ids = new HashMap<String, Integer> ();
        ids.put ("a", 1);
        ids.put ("a/b/c", 3);
        ids.put ("x%20y", 5);
        ArticleByURLResolverProcessor processor = new ArticleByURLResolverProcessor ();
        // The fake returns an id only for the "demo" publication and a known URL (a[0] is the URL,
        // a[1] the publication name), and returns -1 otherwise.
        processor.setAPIResolver (Fakes.fake (APIResolver.class, "getArticleIdByURL",
            (Function<Object[], Object>) a -> "demo".equals (a[1]) && ids.containsKey (a[0]) ? ids.get (a[0]) : -1));
        // "a/b/c/d" matches the longer "a/b/c" (id 3) over "a"; "a/b?q" falls back to "a" because
        // "a/b" is unmapped; "x y" is looked up percent-encoded as "x%20y" and leaves an empty
        // rest.
        String[][] cases = {{"a/b/c/d", "3", "a/b/c", "/d"}, {"a/b?q", "1", "a", "/b?q"}, {"x y", "5", "x%20y", ""}};
        for (String[] c : cases)
        {
            MockHttpServletRequest request = request (c[0]);
            assertTrue (processor.doBefore (null, request, null));
            assertEquals (c[0], Integer.valueOf (c[1]), request.getAttribute ("com.drasatia.context.article.id"));
            assertEquals (c[0], c[2], request.getAttribute ("com.drasatia.context.article.relativeURI"));
            assertEquals (c[0], c[3], request.getAttribute ("com.drasatia.context.path"));
        }
        // Neither an unmapped path nor a blank publication name sets an id; the single check below
        // covers both calls.
        MockHttpServletRequest request = request ("b/a");
        processor.doBefore (null, request, null);
        request.setAttribute ("com.drasatia.publication.name", " ");
        request.setAttribute ("com.drasatia.context.path", "a");
        processor.doBefore (null, request, null);
        assertNull (request.getAttribute ("com.drasatia.context.article.id"));
    }

    @Test
    public void componentEndIsFirstSlashOrQuestionMark ()
    {
        // The result is the index of the first '/' or '?' at or after the start, or the length if
        // there is neither. From 5 in "news/x?y=1" that is the '?' at 6.
        assertEquals (4, ProcessorUtil.findComponentEnd ("news/x?y=1", 0));
        assertEquals (4, ProcessorUtil.findComponentEnd ("news?y/z", 0));
        assertEquals (4, ProcessorUtil.findComponentEnd ("news", 0));
        assertEquals (6, ProcessorUtil.findComponentEnd ("news/x?y=1", 5));
    }
}
