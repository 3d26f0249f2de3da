/*
 * Passes collection values through a PresentationFieldTranslator for a single collection field,
 * with a presentation loader bound to the test thread that carries a tagging registry. Each value
 * pairs an origin URI with the stored value "stored". One test checks that values whose origin is
 * found survive Java serialization; the other checks that an unresolved origin yields either null
 * or a PresentationCollectionValueImpl that still holds the stored value.
 */
package neo.xredsys.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.drasatia.classification.TaggingRegistry;
import com.drasatia.content.URIHashKeyTranslator;
import com.drasatia.domain.collection.CollectionValue;
import com.drasatia.module.CanContainModules;
import com.drasatia.presentation.Fakes;
import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.storage.Storage;

import neo.xredsys.api.IOHashKey;

/** A collection field's values whose origin is missing: null, or the stored value. */
public class CollectionValueOriginsTest
{
    /** A translator for a collection field (type 12); nothing else of the field is asked. */
    private static final PresentationFieldTranslator<CanContainModules> TRANSLATOR = new PresentationFieldTranslator<CanContainModules> ()
    {
        protected String getName (CanContainModules f) { return "TOPICS"; }
        protected int getType (CanContainModules f) { return 12; }
        protected String getMimeType (CanContainModules f) { return null; }
        protected String getInheritedValue (CanContainModules f) { return null; }
        protected boolean isMultiSelect (CanContainModules f) { return false; }
        protected List<Object> getOptions (CanContainModules f) { return null; }
        protected boolean isArray (CanContainModules f) { return true; }
        protected Collection<CanContainModules> getChildFields (CanContainModules f) { return null; }
        protected IOHashKey getHashKey () { return null; }
        protected String getTitle () { return null; }
        protected String getUrl () { return null; }
        protected Storage getStorage () { return null; }
        protected URIHashKeyTranslator getURITranslator () { return null; }
        protected Map<String, URI> getResolvedURIs (String n, String m) { return null; }
        protected Dimension getOriginalImageDimension () { return null; }
        protected boolean isGzipMode () { return false; }
        protected int getGzipThreshold () { return 0; }
    };

    @Before
    public void bindLoader ()
    {
        System.setProperty ("engine.content", "src/test/resources/content.json");
        // The loader is bound to the thread before each test and unbound after it, so the tagging
        // registry is reachable only while a test runs; getTaggingRegistry is the only method it
        // answers.
        ThreadLocalPresentationLoader.setPresentationLoader (Fakes.fake (PresentationLoader.class,
            "getTaggingRegistry", new TaggingRegistry ()));
    }

    @After
    public void unbind ()
    {
        // Unbinding keeps the fake from leaking into later tests on the same thread.
        ThreadLocalPresentationLoader.setPresentationLoader (null);
    }

    private static List<?> translate (String... pOrigins) throws Exception
    {
        List<CollectionValue> values = new ArrayList<CollectionValue> ();
        for (String origin : pOrigins)
        {
            // Every value carries the same stored value, so a fallback is told apart from a
            // resolved value by its type and content.
            values.add (new CollectionValue (URI.create (origin), "stored"));
        }
        // A null field is enough because the overridden methods ignore their argument; false asks
        // for translated values rather than raw ones.
        return (List<?>) TRANSLATOR.translate (null, values, false);
    }

    private static Object value (Object pCollectionValue)
    {
        // Reads the value held by a translated collection value.
        return ((PresentationCollectionValue<?>) pCollectionValue).getValue ();
    }

    /** Section, tag and tag structure values go into a session as their interface allows. */
    @Test
    public void foundValuesCanBeSerialized () throws Exception
    {
        // One io origin, one tag and one tag structure, all of which the content resolves.
        for (Object value : translate ("io:2:11:1", "classification:/tag:demo.example,2024:topics/news",
            "classification:/tag:demo.example,2024:topics"))
        {
            // writeObject throws NotSerializableException if a translated value cannot be
            // serialized; the written bytes are discarded.
            new ObjectOutputStream (new ByteArrayOutputStream ()).writeObject (value);
        }
    }

    @Test
    public void missingOriginsGiveNullOrTheStoredValue () throws Exception
    {
        // The first origin has the same io form as the found value above but an id absent from the
        // content; the other four are an unknown tag, an io origin of another form, a
        // classification URI without a tag and a tag URI without the classification prefix.
        List<?> values = translate ("io:2:4099:1", "classification:/tag:demo.example,2024:nothing", "io:1:100:1",
            "classification:/no-tag-here", "tag:demo.example,2024:topics/news");
        // Only the unresolved io origin gives null.
        assertNull (values.get (0));
        for (Object value : values.subList (1, 5))
        {
            // Each of the other four falls back to a PresentationCollectionValueImpl holding the
            // stored value.
            assertTrue (value instanceof PresentationCollectionValueImpl);
            assertEquals ("stored", value (value));
        }
    }
}
