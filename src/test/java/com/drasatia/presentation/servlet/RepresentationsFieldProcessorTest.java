/*
 * Tests how the representations field processor picks a crop and rewrites the request.
 * getCropRectangle is checked directly against definitions read from the image article type's
 * REPRESENTATIONS field. doBefore is checked on fake image articles, where it turns a
 * REPRESENTATIONS path into a BINARY path and leaves crop and size attributes on the request.
 * Paths it does not handle pass through unchanged.
 */
package com.drasatia.presentation.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.drasatia.domain.representation.RepresentationDefinitionReader;
import com.drasatia.domain.representation.Representations;
import com.drasatia.presentation.Fakes;

import neo.util.GZIPString;
import neo.xredsys.api.Publication;
import neo.xredsys.content.type.TypeManager;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;

/** The crop and size of a representation, from the stored crop JSON or the definition's default. */
public class RepresentationsFieldProcessorTest
{
    static
    {
        // Must run in static initialisation: the mDefinitions initializer below calls
        // TypeManager.getInstance, which reads this content file, and instance initializers run
        // only after the class's static block.
        System.setProperty ("engine.content", "src/test/resources/content.json");
    }

    /**
     * Three stored cases in one JSON: "wide" has a full crop, "square" has an entry with no crop,
     * and "free" has a crop with only a width. No other representation has an entry.
     */
    private static final String STORED = "{\"wide\":{\"crop\":{\"x\":0,\"y\":75,\"width\":800,\"height\":450}},"
                                          + "\"square\":{}, \"free\":{\"crop\":{\"width\":300}}}";

    private final RepresentationsFieldProcessor mProcessor = new RepresentationsFieldProcessor ();

    /**
     * Looked up once per test instance. The names used below ("wide", "wide-small", "square",
     * "free") must exist in the content file's REPRESENTATIONS definition.
     */
    private final Representations mDefinitions = new RepresentationDefinitionReader ().getRepresentationDefinitions (
        TypeManager.getInstance ().getArticleType (1, "image").getField ("REPRESENTATIONS"));

    private Rectangle crop (String pName, String pStored)
    {
        return mProcessor.getCropRectangle (mDefinitions.get (pName), pStored);
    }

    /** A request for pPath on an image article whose stored representations are pStored. */
    private static MockHttpServletRequest request (String pPath, Object pStored)
    {
        MockHttpServletRequest request = new MockHttpServletRequest ();
        request.setAttribute ("com.drasatia.context.path", pPath);
        request.setAttribute ("com.drasatia.context.publication", Fakes.fake (Publication.class, "getId", 1));
        // The stored value goes in under the internal field key and may be a plain String, a
        // GZIPString or null, so each storage form reaches the processor the same way.
        request.setAttribute ("com.drasatia.context.article", Fakes.fake (PresentationArticle.class, "getArticleTypeName", "image",
            "getTitle", "Sea view", "getFields", Collections.singletonMap ("com.drasatia.presentation.internal.REPRESENTATIONS",
                new PresentationProperty<Object> (pStored, null))));
        return request;
    }

    @Test
    public void cropIsTheStoredOneElseTheDefinitionsDefault ()
    {
        assertEquals (new Rectangle (0, 75, 800, 450), crop ("wide", STORED));
        assertEquals ("a child shares its parent's crop", new Rectangle (0, 75, 800, 450), crop ("wide-small", STORED));
        // Each coordinate missing from a stored crop comes back as -1; here only the width of 300
        // survives.
        assertEquals ("missing coordinates", new Rectangle (-1, -1, 300, -1), crop ("free", STORED));
        // These three cases all fall back to the square definition's default of 100, 0, 600, 600:
        // an entry without a crop, an empty crop, and no stored JSON at all.
        assertEquals ("an entry without crop", new Rectangle (100, 0, 600, 600), crop ("square", STORED));
        assertEquals ("a crop without coordinates", new Rectangle (100, 0, 600, 600), crop ("square", "{\"square\":{\"crop\":{}}}"));
        assertEquals ("nothing stored", new Rectangle (100, 0, 600, 600), crop ("square", null));
    }

    @Test
    public void requestGetsCropAndOutputSizeAndTheBinaryFieldsPath () throws Exception
    {
        // doBefore looks the definitions up itself, so it needs the type manager; getCropRectangle
        // above was given the definition directly.
        mProcessor.setTypeManager (TypeManager.getInstance ());
        // The stored JSON is compressed here, and the crop in the next check still matches the
        // plain-string case.
        MockHttpServletRequest request = request ("/REPRESENTATIONS/wide/Sea%20view", new GZIPString (STORED, 0));
        mProcessor.doBefore (null, request, null);
        assertEquals (new Rectangle (0, 75, 800, 450), request.getAttribute ("com.drasatia.context.representations.crop"));
        // The output size is set alongside the crop; for "wide" it is 640 by 360, the same 16:9
        // shape as the 800 by 450 crop.
        assertEquals (new Dimension (640, 360), request.getAttribute ("com.drasatia.context.representations.size"));
        assertEquals ("/BINARY/Sea%20view", request.getAttribute ("com.drasatia.context.path"));

        // A zero width makes the whole crop -1, even though x, y and height are given.
        request = request ("/REPRESENTATIONS/wide/x", "{\"wide\":{\"crop\":{\"x\":0,\"y\":0,\"width\":0,\"height\":10}}}");
        mProcessor.doBefore (null, request, null);
        assertEquals ("no width: no crop", new Rectangle (-1, -1, -1, -1), request.getAttribute ("com.drasatia.context.representations.crop"));

        // With no file-name segment the rewritten path still ends in a slash.
        request = request ("/REPRESENTATIONS/wide", STORED);
        mProcessor.doBefore (null, request, null);
        assertEquals ("no file name", "/BINARY/", request.getAttribute ("com.drasatia.context.path"));

        // When a redirect flag is on the request, the path gets the article title unencoded as its
        // file name, and no crop is computed.
        request = request ("/REPRESENTATIONS/wide-small/x", null);
        request.setAttribute ("com.drasatia.context.redirect", Boolean.TRUE);
        mProcessor.doBefore (null, request, null);
        assertEquals ("/REPRESENTATIONS/wide-small/Sea view", request.getAttribute ("com.drasatia.context.path"));
        assertNull (request.getAttribute ("com.drasatia.context.representations.crop"));

        // An unknown representation, another field and a bare field segment each leave the path as
        // it was and set no crop.
        for (String path : new String[] {"/REPRESENTATIONS/tall/x", "/CAPTION/wide/x", "/REPRESENTATIONS"})
        {
            request = request (path, STORED);
            mProcessor.doBefore (null, request, null);
            assertEquals (path, request.getAttribute ("com.drasatia.context.path"));
            assertNull (request.getAttribute ("com.drasatia.context.representations.crop"));
        }
    }
}
