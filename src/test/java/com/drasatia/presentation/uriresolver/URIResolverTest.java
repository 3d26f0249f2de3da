/*
 * Builds a fake image article whose BINARY field links to "landscape.jpg" and whose
 * REPRESENTATIONS field holds empty JSON. It wires a URI resolver with default, image-version and
 * representation strategies, and checks the outward URIs and their mapping back. An outward URI is
 * the article URL without its query, then the field, an optional version or representation name,
 * and the encoded title. The title " Sea / view " appears as "Sea%20-%20view".
 */
package com.drasatia.presentation.uriresolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

import com.drasatia.domain.Link;
import com.drasatia.presentation.Fakes;

import neo.xredsys.content.multimedia.ImageVersionManager;
import neo.xredsys.content.type.TypeManager;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;

/** External URIs of binary, image and representations fields by mime type, and requested URIs back to the link. */
public class URIResolverTest
{
    static
    {
        // Set before the type manager and image version manager read the content file.
        System.setProperty ("engine.content", "src/test/resources/content.json");
    }

    /**
     * The article URL "…/sea-view?page=2" with its query dropped and a slash added.
     */
    private static final String BASE = "http://localhost:8080/news/sea-view/";

    private final PresentationArticle mArticle;

    private final URIResolver mResolver = new URIResolver ();

    private final ImageVersionsURIResolverStrategy mImages = new ImageVersionsURIResolverStrategy ();

    private final RepresentationURIResolverStrategy mRepresentations = new RepresentationURIResolverStrategy ();

    public URIResolverTest () throws Exception
    {
        Map<String, PresentationProperty<?>> fields = new HashMap<String, PresentationProperty<?>> ();
        fields.put ("com.drasatia.presentation.internal.BINARY",
            new PresentationProperty<Link> (new Link (URI.create ("landscape.jpg"), "com.drasatia.edit-media", "image/jpeg", "landscape.jpg"), null));
        // Empty stored JSON; the representation names asserted later still appear, one per
        // definition of the type.
        fields.put ("com.drasatia.presentation.internal.REPRESENTATIONS", new PresentationProperty<String> ("{}", null));
        mArticle = Fakes.fake (PresentationArticle.class, "getFields", fields, "getUrl", "http://localhost:8080/news/sea-view?page=2",
            "getTitle", " Sea / view ", "getPublicationId", 1, "getArticleTypeName", "image");
        mImages.setImageVersionManager (ImageVersionManager.getImageVersionManager ());
        mRepresentations.setTypeManager (TypeManager.getInstance ());
        mResolver.setDefaultURIResolverStrategy (new DefaultURIResolverStrategy ());
        mResolver.setImageVersionsURIResolverStrategy (mImages);
        mResolver.setRepresentationURIResolverStrategy (mRepresentations);
        // Started only after all three strategies are set.
        mResolver.doStartService ();
    }

    @Test
    public void externalURIsFollowTheMimeType ()
    {
        Map<String, URI> uris = mResolver.resolveToExternalURIs (mArticle, "BINARY", "image/*");
        // An image mime type yields the plain href plus one URI per image version.
        assertEquals ("[href, original, thumb, w200, w400]", new TreeSet<String> (uris.keySet ()).toString ());
        assertEquals (URI.create (BASE + "BINARY/Sea%20-%20view"), uris.get ("href"));
        assertEquals (URI.create (BASE + "BINARY/w200/Sea%20-%20view"), uris.get ("w200"));
        uris = mResolver.resolveToExternalURIs (mArticle, "REPRESENTATIONS", "application/json");
        // The representation URIs come from the type's definitions even though nothing is stored.
        assertEquals ("[free, square, wide, wide-small]", new TreeSet<String> (uris.keySet ()).toString ());
        assertEquals (URI.create (BASE + "REPRESENTATIONS/wide-small/Sea%20-%20view"), uris.get ("wide-small"));
        // A mime type with no special strategy yields only the href.
        assertEquals ("{href=" + BASE + "BINARY/Sea%20-%20view}", mResolver.resolveToExternalURIs (mArticle, "BINARY", "application/pdf").toString ());
    }

    @Test
    public void requestedURIMapsBackToTheStoredLink () throws Exception
    {
        // Both strategies skip the version or representation segment and return the stored link's
        // URI.
        assertEquals (URI.create ("landscape.jpg"), mImages.internalURI (mArticle, "BINARY", BASE + "BINARY/w200/Sea%20-%20view"));
        assertEquals (URI.create ("landscape.jpg"), mRepresentations.internalURI (mArticle, "REPRESENTATIONS", BASE + "REPRESENTATIONS/wide/Sea%20-%20view"));
        try
        {
            // A file name that does not match the article title fails with FileNotFoundException.
            new DefaultURIResolverStrategy ().internalURI (mArticle, "BINARY", BASE + "BINARY/Landscape");
            fail ();
        }
        catch (FileNotFoundException expected)
        {
        }
    }
}
