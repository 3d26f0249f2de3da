/*
 * Checks what page.jsp and library.jsp render from the presentation loader on the running webapp.
 * page() fails unless the answer is 200 and returns the body. Each test then looks for exact
 * fragments with Webapp.assertContains, so a change of markup or whitespace in the templates
 * breaks these tests just as a change of data would. library.jsp takes its inputs from query
 * parameters such as article, section, pool, list, latest, pub, field and live, and prints lines
 * like "section: ... parent: ...". The tests match those lines.
 */
package com.drasatia.presentation;

import static com.drasatia.presentation.Webapp.assertContains;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * J15 to J19: what the template (page.jsp) and library.jsp get from the presentation loader on the
 * running webapp.
 */
public class LibraryTest
{
    private static String page (String pPath) throws Exception
    {
        Webapp.Response response = Webapp.get (pPath);
        // The message carries the status, so a 404 or a redirect reads plainly instead of as a
        // missing fragment.
        assertTrue (pPath + " answered " + response.status, response.status == 200);
        return response.body ();
    }

    @Test
    public void articleGivesFieldsDatesUrlsSectionsPersonsAndRelations () throws Exception
    {
        // The first story covers the field types (rich text with resolved links, plain text,
        // lists, nested maps, numbers), the publish date, home and other sections, persons and
        // related content.
        assertContains (page ("/news/first-story"),
            "<dt>BODY</dt><dd><p>Body of the first story. See <a href=\"http://localhost:8080/news/second-story\">",
            "<dt>SUBTITLE</dt><dd>The first story of the demo.</dd>", "<dt>AUDIENCE</dt><dd>[kids, adults]</dd>",
            "<dt>FACTS</dt><dd>[{heading=Where, text=Oslo}, {heading=When, text=-}]</dd>", "<dt>PRIORITY</dt><dd>5</dd>",
            "published 2024-01-10", "home section News", "<a href=\"http://localhost:8080/other/news/\">News elsewhere</a>",
            "<ul class=\"persons\">\n<li>Ann Writer</li>", "<dt>image</dt><dd>Landscape {", "caption=Over the hills",
            "<li>inline-1: Portrait</li>");
        // In preview, the article's own URL keeps the token and previewAll query, so links from
        // the page stay in preview.
        assertContains (page ("/news/coming-soon?token=preview-102&previewAll=true"),
            "class=\"url\" href=\"http://localhost:8080/news/coming-soon?token=preview-102&previewAll=true\"");
        // With pub=3000, article 100 is shown as a variant, with its URL in the other publication
        // and its owner's URL in publication 1.
        assertContains (page ("/library.jsp?article=100&pub=3000"), "publication: 3000 (variant)",
            "url: http://localhost:8080/other/news/first-story owner url: http://localhost:8080/news/first-story");
        // A field told in another publication is read as a GZIPString.
        assertContains (page ("/library.jsp?article=3005&field=SUBTITLE"), "field: Told in the other publication. (GZIPString)");
        // With live=102, the page answers "live: false" and "author: none".
        assertContains (page ("/library.jsp?article=104&live=102&pub=1"), "author: none", "live: false");
    }

    @Test
    public void sectionGivesParentSubsectionsAndActivePool () throws Exception
    {
        assertContains (page ("/library.jsp?section=11"), "section: News parent: Front",
            "active pool: 201 Second story, First story");
        // The root section reports no parent, and its active pool 200 holds three articles.
        assertContains (page ("/"), "Parent none, active pool 200 with 3 articles",
            "<li><a href=\"http://localhost:8080/news/\">News</a></li>");
    }

    @Test
    public void poolGivesItsLayoutTreeArticlesAndOnlyLiveItems () throws Exception
    {
        // The third teaser on list 202 (two live articles) is dropped, so the right area is empty.
        assertContains (page ("/"), "<p class=\"options\">{headline=Today, style=dark}</p>", "{COLUMNS=2}", "{size=large}",
            "title=Second story, retold", "<ol class=\"pool-articles\">\n<li>First story</li><li>Second story</li><li>Match report</li>",
            "<div class=\"list\">\n<a href=\"http://localhost:8080/news/first-story\">", "<div class=\"right\">\n</div>");
        // The pool reports its section and its article titles in the order the pool gives them.
        assertContains (page ("/library.jsp?pool=201&pub=1"), "pool: 201 of section 11 root front articles: Second story, First story");
    }

    @Test
    public void listGivesItsLiveArticlesOnly () throws Exception
    {
        // Asking past the last live item gives none rather than an error.
        assertContains (page ("/library.jsp?list=202"), "list: Top news 2 live: Second story, First story",
            "after the end: none");
    }

    @Test
    public void latestArticlesOfAPublicationNewestFirst () throws Exception
    {
        String latest = page ("/library.jsp?latest=1");
        assertContains (latest, "Match report", "Second story", "First story");
        // Matching on the indexOf order proves newest first: Match report, then Second story, then
        // First story.
        assertTrue (latest, latest.indexOf ("Match report") < latest.indexOf ("Second story")
            && latest.indexOf ("Second story") < latest.indexOf ("First story"));
        // Coming soon exists as an article but must not be among the latest.
        assertFalse (latest, latest.contains ("Coming soon"));
        // Each publication has its own latest list; 3000 gives only Elsewhere.
        assertContains (page ("/library.jsp?latest=3000"), "latest: Elsewhere");
    }
}
