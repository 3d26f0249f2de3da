/*
 * Checks a CacheInvocationHandler placed behind a dynamic APIResolver proxy. A fake delegate
 * records each call that reaches it in mCalls, so a lookup answered from the handler's caches
 * leaves no entry there. setUp builds a fresh handler, its two caches and the proxy before each
 * test, so no cached entry or recorded call carries over between tests. The tests cover which
 * event code pairs the handler accepts, which lookups are cached (misses included), how a
 * delegate's exception leaves invoke, and how handled events and a bus payload expire entries.
 */
package com.drasatia.servlet;

import static com.drasatia.presentation.Fakes.event;
import static com.drasatia.presentation.Fakes.fake;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import neo.util.bus.ComponentBus;
import neo.util.bus.Payload;
import neo.util.cache.Cache;
import neo.xredsys.api.Article;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.services.EventCollector;

import org.junit.Before;
import org.junit.Test;

/** J24 rules: what the APIResolver proxy caches, which events it takes and what they expire. */
public class CacheInvocationHandlerTest
{
    /**
     * One entry per call that reached the delegate, written as name(arg,arg); the tests compare
     * this log to tell cache hits from delegated calls.
     */
    private final List<String> mCalls = Collections.synchronizedList (new ArrayList<String> ());
    private final Publication mPublication = fake (Publication.class, "getId", 1, "getName", "demo");
    private final Section mRoot = fake (Section.class, "getId", 10);
    private CacheInvocationHandler mHandler;
    private APIResolver mProxy;

    @Before
    public void setUp ()
    {
        // Gives the delegate a loader whose getPublicationById returns mPublication (id 1, name
        // demo), the same publication id the article in the expiry test carries.
        ObjectLoader loader = fake (ObjectLoader.class, "getPublicationById", mPublication);
        // The delegate answers getArticleIdByURL with -1, getSection with null and
        // navigateSectionForPath with section 10 and an empty remaining path, and it logs every
        // call into mCalls.
        mHandler = new CacheInvocationHandler (fake (APIResolver.class, mCalls, "getObjectLoader", loader, "getArticleIdByURL", -1,
            "getSection", null, "navigateSectionForPath", new SectionWrapper (10, "", false)));
        // The two caches are kept apart so the expiry test can show a section event flushing the
        // section lookups while the article URL entries stay.
        mHandler.setCache (new Cache<String, Object> ());
        mHandler.setArticleURLCache (new Cache<String, Object> ());
        // Every call on mProxy goes through mHandler.invoke, which answers from a cache or
        // forwards to the fake delegate.
        mProxy = (APIResolver) Proxy.newProxyInstance (getClass ().getClassLoader (), new Class<?>[] {APIResolver.class}, mHandler);
    }

    @Test
    public void acceptTakesSectionDeletesAndChangesAndArticleCreationsAndChanges () throws Exception
    {
        // Four code pairs are accepted here; the object id and the missing event object do not
        // change the answer.
        assertTrue (mHandler.accept (event (2, 2, 11, null)));
        assertTrue (mHandler.accept (event (3, 2, 11, null)));
        assertTrue (mHandler.accept (event (1, 1, 100, null)));
        assertTrue (mHandler.accept (event (3, 1, 100, null)));
        // Rejected pairs such as (1,2) and (2,1) use codes that each appear in some accepted pair,
        // so acceptance depends on the whole pair, not on either number alone.
        for (int[] ignored : new int[][] {{1, 2}, {4, 2}, {101, 2}, {2, 1}, {4, 1}, {3, 3}, {3, 5}})
        {
            // The pair's text labels the assertion if it fails.
            assertFalse (Arrays.toString (ignored), mHandler.accept (event (ignored[0], ignored[1], 1, null)));
        }
    }

    @Test
    public void cachedLookupsKeepMissesAndOtherCallsPassThrough () throws Throwable
    {
        assertNull (mProxy.getSectionForHostName (mPublication, "sport.localhost"));
        // A null result is cached too: the expected log holds only one getSectionForHostName entry
        // for the two identical calls.
        assertNull (mProxy.getSectionForHostName (mPublication, "sport.localhost"));
        assertEquals (-1, mProxy.getArticleIdByURL ("first-story", "demo"));
        // The -1 miss from the delegate is also kept, so the second lookup makes no call.
        assertEquals (-1, mProxy.getArticleIdByURL ("first-story", "demo"));
        mProxy.navigateSectionForPath (mRoot, "news/");
        // Cached per section and path: the repeated news/ call is answered from the cache, while
        // sport/ is a new key and reaches the delegate.
        mProxy.navigateSectionForPath (mRoot, "news/");
        mProxy.navigateSectionForPath (mRoot, "sport/");
        mProxy.getSection (11);
        // getSection is not cached: both calls reach the delegate and both appear in the log.
        mProxy.getSection (11);
        assertEquals (Arrays.asList ("getSectionForHostName(" + mPublication + ",sport.localhost)", "getArticleIdByURL(first-story,demo)",
            "navigateSectionForPath(" + mRoot + ",news/)", "navigateSectionForPath(" + mRoot + ",sport/)", "getSection(11)", "getSection(11)"), mCalls);

        // A delegate that throws from every method, wrapped in a fresh handler with no caches set.
        APIResolver proxy = (APIResolver) Proxy.newProxyInstance (getClass ().getClassLoader (), new Class<?>[] {APIResolver.class},
            (p, m, a) -> { throw new IllegalStateException ("boom"); });
        try
        {
            // invoke is called directly with a null proxy; the delegate's IllegalStateException
            // must come out as the same exception, not wrapped, which the message check confirms.
            new CacheInvocationHandler (proxy).invoke (null, APIResolver.class.getMethod ("getSection", int.class), new Object[] {11});
            fail ();
        }
        catch (IllegalStateException e)
        {
            assertEquals ("boom", e.getMessage ());
        }
    }

    @Test
    public void eventsAndTheClearAllCachesMessageExpireTheirEntries () throws Exception
    {
        // Fills the caches with two URL misses (both -1) and one root-section lookup.
        mProxy.getArticleIdByURL ("first-story", "demo");
        mProxy.getArticleIdByURL ("renamed-story", "demo");
        mProxy.getRootSectionForPublication (mPublication);
        // Article 100 of publication 1: its main URI is renamed-story and its URIs also include
        // first-story.
        Article article = fake (Article.class, "getId", 100, "getOwnerPublicationId", 1, "getRelativeURI", URI.create ("renamed-story"),
            "getRelativeURIs", Arrays.asList (URI.create ("renamed-story"), URI.create ("first-story")));
        // After this event renamed-story gives 100 without a call, although the delegate only ever
        // answers -1, and first-story is expired so its lookup reaches the delegate; the
        // root-section entry is untouched.
        mHandler.handle (event (3, 1, 100, article));
        // Only the calls after the event are counted.
        mCalls.clear ();
        assertEquals (100, mProxy.getArticleIdByURL ("renamed-story", "demo"));
        assertEquals (-1, mProxy.getArticleIdByURL ("first-story", "demo"));
        mProxy.getRootSectionForPublication (mPublication);
        assertEquals (Arrays.asList ("getArticleIdByURL(first-story,demo)"), mCalls);

        // a section event flushes the section lookups, not the article URLs
        mHandler.handle (event (2, 2, 13, null));
        mProxy.getRootSectionForPublication (mPublication);
        mProxy.getArticleIdByURL ("renamed-story", "demo");
        // The root section is looked up again (second log entry) while renamed-story is still
        // served from its cache, so the log stays at two.
        assertEquals ("getRootSectionForPublication(" + mPublication + ")", mCalls.get (1));
        assertEquals (2, mCalls.size ());

        ComponentBus bus = new ComponentBus ();
        mHandler.setComponentBus (bus);
        mHandler.setCollector (new EventCollector ());
        // Starting the service with a bus and a collector lets bus payloads reach the handler; it
        // is stopped at the end of the test.
        mHandler.doStartService ();
        // A payload under another name changes nothing: the root section stays cached and the log
        // stays at two.
        bus.sendPayload (new Payload ("com.drasatia.other"));
        mProxy.getRootSectionForPublication (mPublication);
        assertEquals (2, mCalls.size ());
        // The clear-all-caches payload empties the cache, so the next root-section lookup reaches
        // the delegate and the log grows to three.
        bus.sendPayload (new Payload ("com.drasatia.cache.clearallcaches"));
        mProxy.getRootSectionForPublication (mPublication);
        assertEquals (3, mCalls.size ());
        mHandler.doStopService ();
    }
}
