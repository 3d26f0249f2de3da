/*
 * Drives page requests through the processor chain of the running webapp and checks status, body
 * markers and redirect targets. get() sends one extra request header through Webapp.request, which
 * is how the Host and X-Forwarded-For cases are made. assertRedirect() wants exactly 301 and an
 * exact Location. j8 edits the content file and leaves the edit in place. j9 turns the agreement
 * flag of AgreementUtil on only inside try and always back off in finally, so the other requests
 * keep meeting the 403 answers.
 */
package com.drasatia.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import neo.util.servlet.AgreementUtil;

/** J2 to J10: page requests through the processor chain of the running webapp. */
public class PageRequestsTest
{
    /**
     * The property sits in a static block, so it is set before this class makes its first request.
     */
    static
    {
        // lets HttpURLConnection send a Host header
        System.setProperty ("sun.net.http.allowRestrictedHeaders", "true");
    }

    private static Webapp.Response get (String pPath, String pHeader, String pValue) throws Exception
    {
        // No body is sent; the map holds just the one header.
        return Webapp.request ("GET", pPath, null, Collections.singletonMap (pHeader, pValue));
    }

    private static void assertRedirect (String pPath, String pLocation) throws Exception
    {
        Webapp.Response response = Webapp.get (pPath);
        assertEquals (pPath, 301, response.status);
        assertEquals (pPath, pLocation, response.header ("Location"));
    }

    @Test
    public void j2PublicationFromConfiguredName () throws Exception
    {
        String body = Webapp.get ("/news/").body ();
        assertTrue (body, body.contains ("data-publication=\"demo\""));
    }

    @Test
    public void j3SectionResolution () throws Exception
    {
        // The Host header selects the sport publication, where match-report resolves from the root
        // path.
        assertTrue (get ("/match-report", "Host", "sport.localhost").body ().contains ("<h1>Match report</h1>"));
        // latest is a section alias, so the answer is a redirect to the section's own URL with the
        // rest of the path kept.
        assertRedirect ("/latest/first-story", "http://localhost:8080/news/first-story");
        // A section path without a trailing slash redirects to the slashed form on the port the
        // webapp actually runs on.
        assertRedirect ("/news", "http://localhost:" + Webapp.port () + "/news/");
        assertTrue (Webapp.get ("/news/index.jsp").body ().contains ("<h1>News</h1>"));
    }

    @Test
    public void j4SectionPageWithPool () throws Exception
    {
        String body = Webapp.get ("/news/").body ();
        // (?s) lets .* cross line breaks, so this checks only that Second story comes before First
        // story in the pool.
        assertTrue (body, body.matches ("(?s).*>Second story</a>.*>First story</a>.*"));
        assertEquals (404, Webapp.get ("/archive/").status);
        // Neither archive nor sport answers on this host, so both are 404 rather than a fallback
        // section.
        assertEquals (404, Webapp.get ("/sport/").status);
    }

    @Test
    public void j5ArticleById () throws Exception
    {
        Webapp.Response page = get ("/article105.ece", "X-Forwarded-For", "10.1.2.3");
        assertEquals (200, page.status);
        assertTrue (page.body ().contains ("<h1>About John</h1>"));
        // The X-Forwarded-For address, not the socket address, reaches the page as
        // data-remoteaddr.
        assertTrue (page.body ().contains ("data-remoteaddr=\"10.1.2.3\""));
        assertEquals (404, Webapp.get ("/news/article102.ece").status);
        // Unlike the redirect in j7, these id paths give 404.
        assertEquals (404, Webapp.get ("/sport/article100.ece").status);
    }

    @Test
    public void j6ArticleByLongestUrl () throws Exception
    {
        assertTrue (Webapp.get ("/news/first-story").body ().contains ("<h1>First story</h1>"));
        // The longest matching URL wins: first-story/sequel is its own article, not first-story
        // with a remaining path.
        assertTrue (Webapp.get ("/news/first-story/sequel").body ().contains ("<h1>Sequel</h1>"));
        // A doubled leading slash still resolves to the same article.
        assertTrue (Webapp.get ("//news/first-story").body ().contains ("<h1>First story</h1>"));
    }

    @Test
    public void j7CanonicalRedirect () throws Exception
    {
        assertRedirect ("/news/article100.ece", "http://localhost:8080/news/first-story");
        // An old article URL redirects to the current one and keeps the BINARY suffix.
        assertRedirect ("/news/second-story-old/BINARY/a.jpg", "http://localhost:8080/news/second-story/BINARY/a.jpg");
        // The redirect also keeps the w200 version and replaces the requested file name with the
        // field's own name.
        assertRedirect ("/news/article110.ece/BINARY/w200/a.jpg", "http://localhost:8080/news/landscape/BINARY/w200/Landscape");
    }

    @Test
    public void j8Preview () throws Exception
    {
        assertTrue (Webapp.get ("/news/coming-soon?token=preview-102").body ().contains ("<h1>Coming soon</h1>"));
        assertEquals (404, Webapp.get ("/news/coming-soon?token=bad").status);
        String pool = "/news/?poolId=1003&token=pool-1003";
        assertFalse (Webapp.get (pool).body ().contains ("Future story"));
        // The now value is carried into the article's preview link URL-encoded: ":" as %3A and, in
        // the next case, a space as "+".
        assertTrue (Webapp.get (pool + "&now=2099-06-01T00:00:00Z").body ()
            .contains ("future-story?token=preview-1001&now=2099-06-01T00%3A00%3A00Z\">Future story"));
        assertTrue (Webapp.get (pool + "&now=2099-06-01%2000:00").body ()
            .contains ("future-story?token=preview-1001&now=2099-06-01+00%3A00\">Future story"));
        assertTrue (Webapp.get (pool + "&previewAll=true").body ().contains (">Future story</a>"));
        assertEquals (404, Webapp.get ("/news/?poolId=1003&token=bad").status);
        // A pool token is good only for its own pool; with pool 201 it gives 404.
        assertEquals (404, Webapp.get ("/news/?poolId=201&token=pool-1003").status);
        // a preview takes no stale copy of a cached article: it shows an edit as soon as the store has it
        String story = "/news/members-only-story?token=preview-1000";
        assertTrue (Webapp.get (story).body ().contains ("<h1>Members-only story</h1>"));
        ContentFile.edit (root -> {
            ContentFile.find (root, "articles", 1000).with ("fields").put ("TITLE", "Changed");
            ContentFile.find (root, "articles", 102).with ("fields").put ("TITLE", "Changed");
        });
        ContentFile.await ("/news/coming-soon?token=preview-102", ContentFile.shows ("<h1>Changed</h1>"));
        // the store has the edit; its events reach the article cache just after, its rebuild waits 1 s
        Thread.sleep (400);
        // Without the preview token the same story is 403 (see j9), so this shows that preview
        // reads the store and not a stale cached copy.
        assertTrue (Webapp.get (story).body ().contains ("<h1>Changed</h1>"));
    }

    @Test
    public void j9Agreements () throws Exception
    {
        assertEquals (403, Webapp.get ("/members/").status);
        assertEquals (403, Webapp.get ("/news/members-only-story").status);
        // A valid preview token gets past the agreement check that gives 403 just above.
        assertEquals (200, Webapp.get ("/news/members-only-story?token=preview-1000").status);
        // The flag is static and shared by the webapp in this JVM, hence the reset in finally.
        AgreementUtil.setAcceptForTests (true);
        try
        {
            assertTrue (Webapp.get ("/members/").body ().contains ("<h1>Members</h1>"));
        }
        finally
        {
            AgreementUtil.setAcceptForTests (false);
        }
    }

    @Test
    public void j10LastModified () throws Exception
    {
        // The page prints the article's last-modified time as milliseconds.
        assertTrue (Webapp.get ("/news/first-story").body ().contains ("data-lastmodified=\"1704877200000\""));
    }
}
