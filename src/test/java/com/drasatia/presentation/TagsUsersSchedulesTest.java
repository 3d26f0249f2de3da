/*
 * Requests pages from the embedded webapp through Webapp.get and checks that the HTML holds exact
 * fragments for tags and the tag cloud, users and group membership, schedule instances and
 * collection origins. Before any test runs, the search-url system property is set to a localhost
 * port that was free when it was checked.
 */
package com.drasatia.presentation;

import static com.drasatia.presentation.Webapp.assertContains;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/** J20 to J23 through the running webapp: tags and tag cloud, users, schedules, collections. */
public class TagsUsersSchedulesTest
{
    /**
     * Runs once, before any test in the class sends a request.
     */
    @BeforeClass
    public static void searchServerOnAFreePort () throws Exception
    {
        // Port 0 makes the operating system pick a free port. The try block closes the socket at
        // once, so only the port number is kept and nothing is left listening on it.
        try (ServerSocket socket = new ServerSocket (0))
        {
            System.setProperty ("search-url", "http://localhost:" + socket.getLocalPort () + "/solr/");
        }
    }

    @Test
    public void tagsParentsChildrenRelevanceAndCloud () throws Exception
    {
        // Sport has no parent, so its Parent entry is empty. Its one child, Football, is rendered
        // with a trailing space.
        assertContains (Webapp.get ("/tags.jsp?uri=tag:demo.example,2024:topics/sport").body (),
            "<dd>Sport</dd>", "<dt>Parent</dt><dd></dd>", "<dt>Children</dt><dd>Football </dd>");
        assertContains (Webapp.get ("/tags.jsp?uri=tag:demo.example,2024:topics/sport/football").body (),
            "<dt>Parent</dt><dd>Sport</dd>", "<dt>Children</dt><dd></dd>");
        // The article's tag list shows each tag's URI as the title and its relevance after the
        // name.
        assertContains (Webapp.get ("/news/first-story").body (),
            "<ul class=\"tags\">\n<li title=\"tag:demo.example,2024:topics/news\">News (relevance 0.9)</li>\n</ul>");
        // The cloud for the topics structure reports 3 tags over 4 items, with a count per tag,
        // listed Football, News, Sport.
        assertContains (Webapp.get ("/tags.jsp?cloud=topics").body (),
            "<ul class=\"cloud\" data-tags=\"3\" data-items=\"4\">",
            ">Football (1)</li><li title=\"tag:demo.example,2024:topics/news\">News (2)</li><li title=\"tag:demo.example,2024:topics/sport\">Sport (1)</li>");
    }

    @Test
    public void userWithGroupsAndProfiles () throws Exception
    {
        // The group DN goes into the query string unescaped. User 400 is a member and gets a
        // profile line, while user 401 is not a member.
        assertContains (Webapp.get ("/users.jsp?id=400&group=cn=members,ou=groups").body (),
            "<h1>John Doe (jdoe)</h1>", "cn=members,ou=groups: true", ">About John</a>: Likes the demo.</li>");
        assertContains (Webapp.get ("/users.jsp?id=401&group=cn=members,ou=groups").body (), "cn=members,ou=groups: false");
    }

    @Test
    public void scheduleFieldInstances () throws Exception
    {
        // A recurring event is expanded into four two-hour instances, each one week after the
        // last.
        assertContains (Webapp.get ("/news/first-story").body (),
            "<ol class=\"schedule\" title=\"EVENT\" data-recurring=\"true\">\n<li>2024-06-03T16:00Z to 2024-06-03T18:00Z</li>"
                + "<li>2024-06-10T16:00Z to 2024-06-10T18:00Z</li><li>2024-06-17T16:00Z to 2024-06-17T18:00Z</li>"
                + "<li>2024-06-24T16:00Z to 2024-06-24T18:00Z</li>\n</ol>");
    }

    @Test
    public void collectionFieldOrigins () throws Exception
    {
        // Each collection entry carries its origin as the title: a classification URI for a tag or
        // tag structure, an io URI for a section, or a plain URL.
        assertContains (Webapp.get ("/news/first-story").body (),
            "<li title=\"classification:/tag:demo.example,2024:topics/news\">tag News</li>",
            "<li title=\"classification:/tag:demo.example,2024:topics\">tag structure Topics [News, Sport]</li>",
            "<li title=\"io:2:11:1\">section News</li>", "<li title=\"http://example.com/x\">plain</li>");
    }
}
