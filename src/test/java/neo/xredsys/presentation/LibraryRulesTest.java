/*
 * Exercises the presentation library against the store over the test content: the application
 * article manager's cache of live articles and its background rebuild, list and pool edge cases,
 * decorator chains for articles and pools, live filtering of teaser relations and of the request
 * scope, and field translation by type code and value. The shared Fakes helper builds loaders and
 * managers that answer one named method each. articles() builds every application manager here and
 * ties it and its UpdatePresentationObject to each other, so each test gets its own cache.
 */
package neo.xredsys.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drasatia.content.URIHashKeyTranslator;
import com.drasatia.domain.ContentDescriptor;
import com.drasatia.domain.ContentSummary;
import com.drasatia.domain.Link;
import com.drasatia.domain.ListPropertyDescriptor;
import com.drasatia.domain.PropertyDescriptor;
import com.drasatia.domain.index.Teaser;
import com.drasatia.domain.index.TeaserDescriptor;
import com.drasatia.module.CanContainModules;
import com.drasatia.module.Module;
import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.presentation.Fakes;
import com.drasatia.presentation.Webapp;
import com.drasatia.servlet.RequestBusBootstrapper;
import com.drasatia.storage.Storage;

import java.awt.Dimension;
import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import neo.util.GZIPString;
import neo.util.cache.Cache;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOEvent;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IndexPage;
import neo.xredsys.api.ListPool;
import neo.xredsys.content.layout.LayoutGroupDefinitionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import javax.servlet.ServletRequestEvent;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

/** Rules under J15 to J19: article caching and staleness, decorator chains, live filtering. */
public class LibraryRulesTest
{
    /**
     * Shared loader that reports no tags for any article; every manager built by articles() gets
     * it.
     */
    private static final PresentationLoader LOADER = fake (PresentationLoader.class, "getTagsForArticle",
        a -> Collections.emptyList ());

    /** pMethod answers by pAnswer; other methods give null, false or 0. */
    private static <T> T fake (Class<T> pType, String pMethod, Function<Object[], Object> pAnswer)
    {
        // Hands the answer function the arguments of each call to pMethod.
        return Fakes.fake (pType, pMethod, pAnswer);
    }

    /**
     * Fails once, up front, if the content file the store reads is missing, instead of letting
     * each test fail on a lookup.
     */
    @BeforeClass
    public static void content ()
    {
        // The store reads the test content copy.
        assertTrue (Webapp.CONTENT.exists ());
    }

    private static ApplicationArticlePresentationManager articles (UpdatePresentationObject pUpdater)
    {
        ApplicationArticlePresentationManager articles = new ApplicationArticlePresentationManager ();
        // A fresh cache per manager, so cached articles never cross tests.
        articles.setCache (new Cache<Integer, PresentationArticle> ());
        articles.setObjectLoader (IOAPI.getAPI ().getObjectLoader ());
        articles.setUpdater (pUpdater);
        articles.setPresentationLoader (LOADER);
        // The updater gets the manager as its callback, so the two refer to each other.
        pUpdater.setCallback (articles);
        return articles;
    }

    private static PresentationArticle ofType (final String pType)
    {
        // A null article that answers only its type name and publication 1, which is all the
        // decorator lookups by type read.
        return new NullPresentationArticle () {
            public String getArticleTypeName () { return pType; }
            public int getPublicationId () { return 1; }
        };
    }

    @Test
    public void liveArticlesAreCachedOthersBuiltFreshAndStaleReadsDoNotWait () throws Exception
    {
        // The updater is started before the first read and stopped at the end of the test.
        UpdatePresentationObject updater = new UpdatePresentationObject (300);
        ApplicationArticlePresentationManager articles = articles (updater);
        updater.doStartService ();
        PresentationArticle first = articles.getArticle (100, 1);
        // A live article is cached: the second read returns the very same object.
        assertSame (first, articles.getArticle (100, 1));
        // Another publication gets its variant through the shadow section there, kept per publication.
        PresentationArticle other = articles.getArticle (100, 3000);
        assertSame (other, articles.getArticle (100, 3000));
        // A staged draft shows its published article; an article without a type is still built.
        assertEquals (101, articles.getArticle (3003, 1).getId ());
        // Article 3004 has no type and comes back with an empty type name rather than null.
        assertEquals ("", articles.getArticle (3004, 1).getArticleTypeName ());
        // An unknown id gives null instead of throwing.
        assertNull (articles.getArticle (999999, 1));
        // Not live: built on each call, never cached.
        assertNotSame (articles.getArticle (102, 1), articles.getArticle (102, 1));
        // An expired article is rebuilt in the background: a stale read gets the old one at once,
        // a fresh read waits for the new one.
        articles.expireArticle (100);
        assertSame (first, articles.getArticle (100, 1, true));
        PresentationArticle rebuilt = articles.getArticle (100, 1, false);
        // The fresh read waits and gets a new object.
        assertNotSame (first, rebuilt);
        // The rebuilt article has replaced the old one in the cache, so a plain read now returns
        // it.
        assertSame (rebuilt, articles.getArticle (100, 1));
        // A request for a given time or previewing all builds its own article.
        assertNotSame (rebuilt, articles.getArticle (100, 1, true, new Date ()));
        // The fifth argument true previews all; even with no given time the article is built apart
        // from the cached one.
        assertNotSame (rebuilt, articles.getArticle (100, 1, true, null, true));
        updater.doStopService ();
    }

    /** A list index past its live articles, a pool of a negative id, an event without key, no article cache. */
    @Test
    public void outOfRangeAndMissingPartsGiveNothing () throws Exception
    {
        // List 202 holds 101, 100 and 102: read at once, or after counting with only 100 live.
        for (boolean counted : new boolean[] {false, true})
        {
            // Each pass lists pool 202 with a loader that makes every article news, and a manager
            // whose isLive marks all but 102 live in the first pass and only 100 in the second.
            PresentationList list = new PresentationListImpl ((ListPool) IOAPI.getAPI ().getObjectLoader ().getPool (202, -1),
                fake (PresentationLoader.class, "getArticle", a -> ofType ("news")),
                fake (ArticlePresentationManager.class, "isLive", a -> counted ? a[0].equals (100) : !a[0].equals (102)));
            // First pass: 2 is taken as the count without reading the list; second pass: the count
            // comes from getPresentationArticles, 1 with only 100 live. Either way index live is
            // one past the last live article.
            int live = counted ? list.getPresentationArticles ().size () : 2;
            try
            {
                // Must throw IndexOutOfBoundsException; reaching fail means an article past the
                // live ones was returned.
                list.getPresentationArticle (live);
                fail (live + " live articles");
            }
            catch (IndexOutOfBoundsException expected)
            {
            }
        }
        // A pool of id -1 holds nothing, so inPool(100) is false.
        assertFalse (new PresentationPoolImpl (Fakes.fake (IndexPage.class, "getId", -1), null, 1).inPool (100));
        // An event of type 1 with no other answers is not accepted by the service.
        assertFalse (new PresentationService ().accept (Fakes.fake (IOEvent.class, "getType", 1)));
        ApplicationArticlePresentationManager articles = articles (new UpdatePresentationObject ());
        // With the cache removed, the manager still builds article 100 instead of failing.
        articles.setCache (null);
        assertEquals (100, articles.getArticle (100, 1).getId ());
    }

    @Test
    public void decoratorsFollowTheArticleTypeAndThePoolLayout () throws Exception
    {
        ReflectionPresentationArticleDecoratorFactory preview = new ReflectionPresentationArticleDecoratorFactory ();
        preview.setClassName (PreviewArticleDecorator.class.getName ());
        // The factory builds decorators of the named class and is started before it is used.
        preview.doStartService ();
        ApplicationArticlePresentationManager articles = articles (new UpdatePresentationObject ());
        // Registered under the name that the article type's decorator list uses.
        articles.addDecoratorFactory ("com.drasatia.PreviewDecorator", preview);
        // The type lists the preview factory, a missing factory and a class, in that order.
        PresentationArticle plain = ofType ("library-decorated");
        PresentationArticleDecorator decorated = (PresentationArticleDecorator) articles.decorate (plain);
        // The class entry gives the outer RequestPresentationArticleDecorator, which wraps the
        // preview decorator; the missing factory is passed over without error.
        assertTrue (decorated instanceof RequestPresentationArticleDecorator);
        assertTrue (decorated.getPresentationArticle () instanceof PreviewArticleDecorator);
        // getUndecoratedArticle reaches through every layer back to the original article.
        assertSame (plain, decorated.getUndecoratedArticle ());
        // The request manager skips class decorators; a type without decorators gets the preview one.
        RequestArticlePresentationManager request = new RequestArticlePresentationManager ();
        request.addDecoratorFactory ("com.drasatia.PreviewDecorator", preview);
        // The request manager stops at the preview factory and leaves out the class entry.
        assertTrue (request.decorate (plain) instanceof PreviewArticleDecorator);
        PresentationArticle news = ofType ("news");
        assertTrue (articles.decorate (news) instanceof PreviewArticleDecorator);
        // A request manager with no registered factories returns the article itself.
        assertSame (news, new RequestArticlePresentationManager ().decorate (news));

        // Pools: the factories named by the root group's layout, then the live-filtering wrapper.
        ReflectionPresentationPoolDecoratorFactory front = new ReflectionPresentationPoolDecoratorFactory ();
        front.setClassName (RequestPresentationPoolDecorator.class.getName ());
        front.doStartService ();
        RequestPresentationPoolManager pools = new RequestPresentationPoolManager ();
        // The definitions for the root element's type decide which pool factories apply.
        pools.setLayoutGroupDefinitionManager (new LayoutGroupDefinitionManager ());
        pools.addDecoratorFactory ("com.drasatia.FrontDecorator", front);
        // Root element of type front, whose layout group names the FrontDecorator factory.
        final PresentationElement root = fake (PresentationElement.class, "getType", a -> "front");
        PresentationPoolDecorator pool = (PresentationPoolDecorator) pools.decorate (fake (PresentationPool.class,
            "getRootElement", a -> root));
        // The outermost layer is the live-filtering PresentationPoolWrapper, with the front
        // factory's decorator directly inside it.
        assertTrue (pool instanceof PresentationPoolWrapper);
        assertTrue (pool.getPresentationPool () instanceof RequestPresentationPoolDecorator);
        // A null pool stays null instead of being wrapped.
        assertNull (pools.decorate (null));
    }

    private static ContentSummary summary (String pHref, List<PropertyDescriptor> pDescriptors, HashMap<String, Object> pValues)
    {
        // A news summary linking to pHref, used both as a relation item and as the teaser's own
        // content.
        return new ContentSummary (new ContentDescriptor ("news", pDescriptors), new Link (URI.create (pHref), null, null, null),
            pValues, pHref);
    }

    @Test
    public void onlyLiveArticlesPassTeasersAndTheRequestScope () throws Exception
    {
        // A teaser keeps person relations and live article relations.
        List<PropertyDescriptor> image = Collections.<PropertyDescriptor>singletonList (new ListPropertyDescriptor ("IMAGE",
            new PropertyDescriptor ("IMAGE", ContentSummary.class, null, null), null, null));
        HashMap<String, Object> values = new HashMap<String, Object> ();
        List<ContentSummary> related = new ArrayList<ContentSummary> ();
        // One relation of another io form and two article relations, 102 and 101, all under IMAGE.
        for (String href : Arrays.asList ("io:9:300:1", "io:1:102:1", "io:1:101:1"))
        {
            related.add (summary (href, new ArrayList<PropertyDescriptor> (), new HashMap<String, Object> ()));
        }
        values.put ("IMAGE", related);
        // Only article 101 is live for this part; the loader is unbound again once the teaser is
        // checked.
        ThreadLocalPresentationLoader.setPresentationLoader (fake (PresentationLoader.class, "isArticleLive",
            a -> a[0].equals (101)));
        PresentationTeaser teaser = new PresentationTeaser (new Teaser (new TeaserDescriptor ("news", image),
            summary ("io:1:100:1", image, values)), null, null, 1);
        // The person relation comes first (Ann, from the content), then article 101; 102 is
        // dropped as not live, which leaves two relations.
        List<?> relations = (List<?>) teaser.getFields ().get ("IMAGE").getValue ();
        assertEquals ("Ann", ((PresentationRelationPerson) relations.get (0)).getFirstName ());
        assertEquals (101, ((PresentationRelationArticle) relations.get (1)).getHashKey ().getObjectId ());
        assertEquals (2, relations.size ());
        ThreadLocalPresentationLoader.setPresentationLoader (null);

        // In the request scope, previewing all makes every article live.
        MockHttpServletRequest servletRequest = new MockHttpServletRequest ();
        RequestBusBootstrapper requests = new RequestBusBootstrapper ();
        ServletRequestEvent event = new ServletRequestEvent (new MockServletContext (), servletRequest);
        // requestInitialized sets up the request scope the request manager reads; requestDestroyed
        // at the end removes it.
        requests.requestInitialized (event);
        RequestArticlePresentationManager request = new RequestArticlePresentationManager ();
        request.setApplicationArticlePresentationManager (articles (new UpdatePresentationObject ()));
        // Article 102 is not live on its own.
        assertFalse (request.isLive (102, 1));
        servletRequest.setAttribute ("com.drasatia.context.previewAll", Boolean.TRUE);
        // The previewAll request attribute makes the same article count as live.
        assertTrue (request.isLive (102, 1));
        requests.requestDestroyed (event);
    }

    /** A field as the translator sees it: name, type code, mime type, enumeration options, child fields. */
    private static final class Field implements CanContainModules
    {
        final String mName, mMime;
        final int mType;
        /**
         * A non-null option list makes the translator treat the field as multi-select.
         */
        final List<Object> mOptions;
        final List<Field> mChildren;

        Field (String pName, int pType, String pMime, List<Object> pOptions, Field... pChildren)
        {
            mName = pName;
            mType = pType;
            mMime = pMime;
            mOptions = pOptions;
            // Children are kept in the order given; the complex-value check reads them.
            mChildren = Arrays.asList (pChildren);
        }

        public Module getModule (URI pNamespace, String pName, String pAttribute, String pValue)
        {
            return null;
        }
    }

    private static final class Translator extends PresentationFieldTranslator<Field>
    {
        /**
         * Switched on only for the final gzip check.
         */
        boolean mGzip;
        protected String getName (Field pField) { return pField.mName; }
        protected int getType (Field pField) { return pField.mType; }
        protected String getMimeType (Field pField) { return pField.mMime; }
        /**
         * Each missing text value translates to "inherited".
         */
        protected String getInheritedValue (Field pField) { return "inherited"; }
        protected boolean isMultiSelect (Field pField) { return pField.mOptions != null; }
        protected List<Object> getOptions (Field pField) { return pField.mOptions; }
        protected boolean isArray (Field pField) { return false; }
        protected Collection<Field> getChildFields (Field pField) { return pField.mChildren; }
        protected IOHashKey getHashKey () { return null; }
        protected String getTitle () { return "Title"; }
        protected String getUrl () { return "http://a/"; }
        protected Storage getStorage () { return null; }
        protected URIHashKeyTranslator getURITranslator () { return null; }
        protected Map<String, URI> getResolvedURIs (String pName, String pMime) { return Collections.singletonMap ("href", URI.create ("http://a/" + pName)); }
        protected Dimension getOriginalImageDimension () { return null; }
        protected boolean isGzipMode () { return mGzip; }
        /**
         * The threshold is 3; the gzip check uses the nine-character text "long text".
         */
        protected int getGzipThreshold () { return 3; }
    }

    @Test
    public void fieldValuesAreTranslatedByTypeAndValue () throws Exception
    {
        Translator translator = new Translator ();
        Field text = new Field ("TEXT", 1, null, null);
        Link media = new Link (URI.create ("file.pdf"), "com.drasatia.edit-media", "application/pdf", "file.pdf");
        // A link with relation com.drasatia.edit-media becomes a map of the resolved href plus
        // mime type, relation media and the title; the TreeMap only orders the keys for a stable
        // string.
        Map<?, ?> uris = (Map<?, ?>) translator.translate (new Field ("FILE", 11, null, null), media, false);
        assertEquals ("{href=http://a/FILE, mime-type=application/pdf, relation=media, title=Title}", new java.util.TreeMap<Object, Object> (uris).toString ());
        // Raw values (internal) and other links stay as stored.
        assertSame (media, translator.translate (new Field ("FILE", 11, null, null), media, true));
        Link other = new Link (URI.create ("http://b/"), "related", "text/html", "b");
        // A link with any other relation is returned as the same object.
        assertSame (other, translator.translate (new Field ("LINK", 11, null, null), other, false));
        // JSON text is parsed into a map, so {"a":1} prints as {a=1}.
        assertEquals ("{a=1}", translator.translate (new Field ("DATA", 1, "application/json", null), "{\"a\":1}", false).toString ());
        // A null JSON value stays null and is not inherited.
        assertNull (translator.translate (new Field ("DATA", 1, "application/json", null), null, false));
        // Text: a missing value is inherited, lists are translated item by item, gzip mode wraps.
        assertEquals ("inherited", translator.translate (text, null, false));
        // A list is translated item by item, so its null item becomes "inherited" while "a" stays.
        assertEquals (Arrays.asList ("a", "inherited"), translator.translate (text, Arrays.asList ("a", null), false));
        BigDecimal number = new BigDecimal ("5");
        // A number is returned as the same object.
        assertSame (number, translator.translate (new Field ("NUMBER", 2, null, null), number, false));
        // Complex values keep their child fields only; multiple enumerations follow the option order.
        Map<String, Object> facts = new HashMap<String, Object> ();
        facts.put ("HEADING", "Where");
        facts.put ("OTHER", "dropped");
        // Only keys that match a child field survive, lower-cased: HEADING becomes heading, OTHER
        // is dropped, and the TEXT child, which has no value, adds no key.
        assertEquals ("{heading=Where}", translator.translate (new Field ("FACTS", 9, null, null, text, new Field ("HEADING", 1, null, null)), facts, false).toString ());
        // Values outside the options (x) are dropped and the rest follow the option order, so c,
        // x, a gives a, c.
        assertEquals (Arrays.asList ("a", "c"), translator.translate (new Field ("ENUM", 5, null, Arrays.<Object>asList ("a", "b", "c")),
            Arrays.asList ("c", "x", "a"), false));
        translator.mGzip = true;
        // In gzip mode the text value comes back wrapped in a GZIPString.
        assertTrue (translator.translate (text, "long text", false) instanceof GZIPString);
    }
}
