/*
 * Runs a DrasatiaAPIResolverImpl on the store stub loaders over the test content file and checks
 * section path walks, host name lookups, the published flag and the article id lookup by URL.
 */
package com.drasatia.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import neo.xredsys.api.Publication;
import neo.xredsys.stub.StoreObjectLoader;
import neo.xredsys.stub.StoreRelationLoader;
import neo.xredsys.stub.StoreTypeManager;

/** J3, J5: section path walk, unknown host names, published state and article URLs. */
public class DrasatiaAPIResolverImplTest
{
    static
    {
        // Set in a static block, so the property exists before any test instance, and with it the
        // stub loaders, is created.
        System.setProperty ("engine.content", "src/test/resources/content.json");
    }

    private final DrasatiaAPIResolverImpl mResolver = new DrasatiaAPIResolverImpl ();

    {
        mResolver.setObjectLoader (new StoreObjectLoader ());
        mResolver.setRelationLoader (new StoreRelationLoader ());
        mResolver.setTypeManager (new StoreTypeManager ());
    }

    @Test
    public void pathWalkConsumesSections () throws Exception
    {
        // Each case is path, expected section id, remaining path and redirect flag; from section
        // 10, /news/x/y consumes news into 11 and leaves /x/y, while an unknown first segment
        // stays at 10 with the whole path.
        Object[][] cases = {{"/news/x/y", 11, "/x/y", false}, {"/nope/news", 10, "/nope/news", false}, {"/", 10, "/", false}, {"/news/", 11, "/", false}};
        for (Object[] c : cases)
        {
            String path = (String) c[0];
            SectionWrapper found = mResolver.navigateSectionForPath (mResolver.getSection (10), path);
            assertEquals (path, c[1], found.getSectionId ());
            assertEquals (path, c[2], found.getRemainingPath ());
            assertEquals (path, c[3], found.isRedirect ());
        }
    }

    @Test
    public void unknownHostNamesAndPublishedState ()
    {
        Publication demo = mResolver.getPublication ("demo");
        assertNull (mResolver.getSectionForHostName (demo, "localhost"));
        // A bare host name and a host name with a leading slash both give null rather than a
        // section.
        assertNull (mResolver.getSectionForHostName (demo, "/sport.localhost"));
        assertTrue (mResolver.isPublished (mResolver.getSection (11)));
        assertFalse (mResolver.isPublished (mResolver.getSection (14)));
    }

    @Test
    public void articleIdsByUrl ()
    {
        assertEquals (100, mResolver.getArticleIdByURL ("first-story", "demo"));
        // An unknown URL gives -1, not an exception.
        assertEquals (-1, mResolver.getArticleIdByURL ("nope", "demo"));
    }
}
