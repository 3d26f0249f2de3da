package com.drasatia.presentation;

import static com.drasatia.presentation.ContentFile.await;
import static com.drasatia.presentation.ContentFile.edit;
import static com.drasatia.presentation.ContentFile.find;
import static com.drasatia.presentation.ContentFile.shows;
import static com.drasatia.presentation.ContentFile.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import neo.xredsys.api.profile.ProfileStore;

import org.junit.Test;

/**
 * J25: the cached articles, pools and sections, and the sections and tags of articles, follow an
 * edit of the content file on the next requests of the pages it touches.
 */
public class ContentChangesTest
{
    @Test
    public void pagesFollowAnEditOfTheContentFile () throws Exception
    {
        String front = Webapp.get ("/").body ();
        assertTrue (front, front.contains ("members-news") && front.contains ("http://sport.localhost/"));
        assertTrue (Webapp.get ("/news/first-story").body ().contains ("<h1>First story</h1>"));
        assertNotEquals (404, Webapp.get ("/first-story").status);

        edit (root -> {
            find (root, "articles", 100).with ("fields").put ("TITLE", "First story, updated");
            find (root, "articles", 100).putArray ("sections");
            ((ArrayNode) find (root, "pools", 200).at ("/elements/areas/side/items")).removeAll ();
            ProfileStore.remove (root.path ("sections"), "id", 13);
        });

        // article text, on its page and in the front page teaser
        String article = text (await ("/news/first-story", shows ("<h1>First story, updated</h1>")));
        assertTrue (article, article.contains ("<h1>First story, updated</h1>"));
        front = text (await ("/", r -> !text (r).contains ("members-news") && !text (r).contains ("sport.localhost")
                                     && text (r).contains (">First story, updated</a>")));
        // pool layout: the side area lost its teaser
        assertFalse (front, front.contains ("members-news"));
        // deleted section: gone from the sub sections, and its article's teaser with it
        assertFalse (front, front.contains ("sport.localhost"));
        assertTrue (front, front.contains (">First story, updated</a>"));
        // article moved out of the root section
        assertEquals (404, await ("/first-story", r -> r.status == 404).status);

        // a renamed section, a moved section and a tag added to an article
        edit (root -> {
            find (root, "sections", 11).put ("name", "News desk");
            find (root, "sections", 12).put ("parent", 11);
            ((ObjectNode) root.path ("tags").get (1)).withArray ("content").addObject ().put ("article", 101).put ("relevance", 0.5);
        });
        article = text (await ("/news/second-story", r -> text (r).contains ("home section News desk")
                                                       && text (r).contains (">Sport (relevance 0.5)</li>")));
        assertTrue (article, article.contains ("home section News desk") && article.contains (">Sport (relevance 0.5)</li>"));
        String members = "url: http://localhost:8080/news/members/members-news";
        assertTrue (text (await ("/library.jsp?article=103", shows (members))).contains (members));

        // an article shown in another publication by its owner takes a section added there
        assertTrue (text (Webapp.get ("/library.jsp?article=103&pub=3000")).contains ("publication: 1 (owner)"));
        edit (root -> root.withArray ("sections").addObject ().put ("id", 3003).put ("publication", 3000)
            .put ("parent", 3001).put ("name", "Members elsewhere").put ("directoryName", "members")
            .put ("state", "published").put ("virtualSource", 12));
        String variant = "publication: 3000 (variant)";
        assertTrue (text (await ("/library.jsp?article=103&pub=3000", shows (variant))).contains (variant));
    }
}
