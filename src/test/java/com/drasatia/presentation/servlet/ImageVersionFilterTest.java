/*
 * Checks ImageVersionFilter against a stub request for an 800x600 JPEG in publication 2000, whose
 * image versions the static block adds to the Store. trigger() decides whether the filter acts and
 * writes the settings it chose as ImageServletResponse request attributes, which the tests read
 * back. doFilter() is run over a small striped image, so that a sharpened result can be told apart
 * by its pixels. The fake publication reads its features from mFeatures when it is asked, so a
 * test can change a feature between requests.
 */
package com.drasatia.presentation.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.drasatia.presentation.Fakes;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.twelvemonkeys.servlet.image.ImageServletResponse;
import com.twelvemonkeys.servlet.image.aoi.AreaOfInterestFactory;

import neo.xredsys.api.Publication;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;
import neo.xredsys.stub.Store;

/** What ImageVersionFilter asks of the image response: pass-through, version bounds, crops, quality, sharpening. */
public class ImageVersionFilterTest
{
    /**
     * The prefix of the request attribute names the filter sets for the image response.
     */
    private static final String IMAGE = "com.twelvemonkeys.servlet.image.ImageServletResponse.";

    static
    {
        // Points at the source content file directly, before the Store is first used.
        System.setProperty ("engine.content", "src/test/resources/content.json");
        Store.get ().update (root -> {
            try
            {
                // Adds the test versions: original marks the untouched file, box bounds size to
                // 200x100, over gives values above 1, one gives exactly 1, under gives a negative
                // quality and a non-numeric sharpening, and flat asks for PNG.
                root.withArray ("imageVersions").add (new ObjectMapper ().readTree ("{\"publication\":2000, \"versions\":["
                    + "{\"id\":\"original\", \"original\":true}, {\"id\":\"box\", \"maxWidth\":200, \"maxHeight\":100},"
                    + "{\"id\":\"over\", \"quality\":\"1.5\", \"sharpening\":\"1.5\"}, {\"id\":\"one\", \"quality\":\"1\", \"sharpening\":\"1\"},"
                    + "{\"id\":\"under\", \"format\":\"jpeg\", \"quality\":\"-0.2\", \"sharpening\":\"soft\"},"
                    + "{\"id\":\"flat\", \"format\":\"png\", \"quality\":\"0.5\"}]}"));
            }
            catch (java.io.IOException e)
            {
                // The lambda cannot throw the checked IOException, so it is rethrown unchecked.
                throw new IllegalStateException (e);
            }
        });
    }

    /**
     * JUnit creates a new test instance per method, so setter changes to the filter never carry
     * into another test.
     */
    private final ImageVersionFilter mFilter = new ImageVersionFilter ();

    /**
     * Read on every getFeature call, so a put made after a request is built still affects what the
     * filter sees.
     */
    private final Map<String, String> mFeatures = new HashMap<String, String> ();

    /** A request for the binary of an 800x600 JPEG in publication 2000, with pVersion (or none). */
    private MockHttpServletRequest request (String pVersion)
    {
        MockHttpServletRequest request = new MockHttpServletRequest ();
        request.setAttribute ("com.drasatia.context.binary.uri", URI.create ("landscape.jpg"));
        request.setAttribute ("com.drasatia.context.binary.mimetype", "image/jpeg");
        request.setAttribute ("com.drasatia.context.binary.field", "BINARY");
        // A null pVersion means the request names no version.
        request.setAttribute ("com.drasatia.context.imageVersion", pVersion);
        request.setAttribute ("com.drasatia.context.publication", Fakes.fake (Publication.class, "getId", 2000,
            "getFeature", (Function<Object[], Object>) a -> mFeatures.get (a[0])));
        // Metadata of the stored original as the filter reads it from the BINARY field: its size
        // and its original MIME type.
        Map<String, Object> binary = new HashMap<String, Object> ();
        binary.put ("width", 800);
        binary.put ("height", 600);
        binary.put ("original-mime-type", "image/jpeg");
        request.setAttribute ("com.drasatia.context.article", Fakes.fake (PresentationArticle.class,
            "getFields", Collections.singletonMap ("BINARY", new PresentationProperty<Object> (binary, null))));
        return request;
    }

    /**
     * Builds a request with a representation crop and target size and no version, and requires the
     * filter to accept it.
     */
    private MockHttpServletRequest crop (Rectangle pCrop, Dimension pSize)
    {
        MockHttpServletRequest request = request (null);
        request.setAttribute ("com.drasatia.context.representations.crop", pCrop);
        request.setAttribute ("com.drasatia.context.representations.size", pSize);
        assertTrue (mFilter.trigger (request));
        return request;
    }

    /** Filters a striped image for pRequest into an image response that will write pOutputType. */
    private int[] filter (MockHttpServletRequest pRequest, final String[] pOutputType) throws Exception
    {
        // The result is vertical stripes two pixels wide, since x = i % 20 and 20 is a multiple of
        // 4: columns 0 and 1 are white, 2 and 3 black, and so on.
        BufferedImage image = new BufferedImage (20, 20, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 400; i++)
        {
            image.setRGB (i % 20, i / 20, i % 4 < 2 ? 0xffffff : 0);
        }
        ImageServletResponse response = Fakes.fake (ImageServletResponse.class,
            "setOutputContentType", (Function<Object[], Object>) a -> pOutputType[0] = (String) a[0],
            "getOutputContentType", (Function<Object[], Object>) a -> pOutputType[0]);
        BufferedImage result = (BufferedImage) mFilter.doFilter (image, pRequest, response);
        // A null result means doFilter returned the same image object; otherwise all 400 pixels
        // are returned for comparison.
        return result == image ? null : result.getRGB (0, 0, 20, 20, null, 0, 20);
    }

    @Test
    public void originalsPassAndVersionsAreScaledWithinTheirBounds ()
    {
        MockHttpServletRequest request = request (null);
        // Without a binary URI the request is not for a binary, so the filter stays out.
        request.removeAttribute ("com.drasatia.context.binary.uri");
        assertFalse ("not a binary", mFilter.trigger (request));
        request = request (null);
        request.setAttribute ("com.drasatia.context.binary.mimetype", "application/pdf");
        assertFalse ("not an image", mFilter.trigger (request));
        assertFalse ("no version", mFilter.trigger (request (null)));
        assertFalse ("the original", mFilter.trigger (request ("original")));
        // A PNG request for a JPEG original is a format change, so the filter acts even without a
        // version.
        request = request (null);
        request.setAttribute ("com.drasatia.context.binary.mimetype", "image/png");
        assertTrue ("another format", mFilter.trigger (request));

        request = request ("box");
        assertTrue (mFilter.trigger (request));
        // The version's bounds become the target size, and SIZE_UNIFORM keeps the aspect ratio, so
        // 800x600 fits into 200x100.
        assertEquals (new Dimension (200, 100), request.getAttribute (IMAGE + "SIZE"));
        assertEquals (Boolean.TRUE, request.getAttribute (IMAGE + "SIZE_UNIFORM"));
        assertEquals (2.75d, request.getAttribute (IMAGE + "READ_SUBSAMPLING_FACTOR"));
        assertEquals (Image.SCALE_SMOOTH, request.getAttribute (IMAGE + "IMAGE_RESAMPLE_ALGORITHM"));
    }

    @Test
    public void cropOutsideTheOriginalOrPlacedByTheFilterIsMadeUniform ()
    {
        // A positioned crop inside the 800x600 original is passed on unchanged, and the size is
        // not uniform, so 640x360 is exact.
        MockHttpServletRequest request = crop (new Rectangle (0, 75, 800, 450), new Dimension (640, 360));
        assertEquals (new Rectangle (0, 75, 800, 450), request.getAttribute (IMAGE + "AOI"));
        assertNull (request.getAttribute (IMAGE + "AOI_UNIFORM"));
        assertEquals (Boolean.FALSE, request.getAttribute (IMAGE + "SIZE_UNIFORM"));
        // 700 + 200 = 900 passes the width of 800, so the crop is made uniform.
        assertEquals (Boolean.TRUE, crop (new Rectangle (700, 0, 200, 200), new Dimension (100, 100)).getAttribute (IMAGE + "AOI_UNIFORM"));
        // A position of -1,-1 leaves placement to the filter, which also makes the crop uniform.
        assertEquals (Boolean.TRUE, crop (new Rectangle (-1, -1, 640, 360), new Dimension (640, 360)).getAttribute (IMAGE + "AOI_UNIFORM"));
        // An unbounded width means no crop at all: the whole image is scaled uniformly.
        request = crop (new Rectangle (0, 75, 800, 450), new Dimension (Integer.MAX_VALUE, 360));
        assertNull ("unbounded: the whole image", request.getAttribute (IMAGE + "AOI"));
        assertEquals (Boolean.TRUE, request.getAttribute (IMAGE + "SIZE_UNIFORM"));

        // Both spellings of the default.crop feature select the rule-of-thirds factory.
        for (String feature : new String[] {"rule-of-thirds", "rules-of-third"})
        {
            // The default factory is static and global, so it is reset on each pass; otherwise the
            // previous pass would already satisfy the assertion.
            AreaOfInterestFactory.setDefault (new AreaOfInterestFactory ());
            mFeatures.put ("default.crop", feature);
            crop (new Rectangle (-1, -1, 640, 360), new Dimension (640, 360));
            assertEquals (feature, PortraitRuleOfThirdsCropFactory.class, AreaOfInterestFactory.getDefault ().getClass ());
        }
        // With the feature removed, the filter puts the plain factory back as the default.
        mFeatures.remove ("default.crop");
        crop (new Rectangle (-1, -1, 640, 360), new Dimension (640, 360));
        assertEquals ("a publication without the feature", AreaOfInterestFactory.class, AreaOfInterestFactory.getDefault ().getClass ());
    }

    @Test
    public void resampleNamesInAnyCaseAndNoOthers ()
    {
        // Names are accepted in any case, as FAST here and Default below.
        mFilter.setImageResampleAlgorithm ("FAST");
        mFilter.setReadSubsampleFactor (1);
        // An unknown name and null are both rejected with IllegalArgumentException.
        for (String name : new String[] {"bicubic", null})
        {
            try
            {
                mFilter.setImageResampleAlgorithm (name);
                fail (name);
            }
            catch (IllegalArgumentException expected)
            {
            }
        }
        // trigger copies the configured algorithm and subsampling factor into the request
        // attributes.
        MockHttpServletRequest request = request ("box");
        mFilter.trigger (request);
        assertEquals (Image.SCALE_FAST, request.getAttribute (IMAGE + "IMAGE_RESAMPLE_ALGORITHM"));
        assertEquals (1d, request.getAttribute (IMAGE + "READ_SUBSAMPLING_FACTOR"));
        mFilter.setImageResampleAlgorithm ("Default");
        mFilter.trigger (request);
        assertEquals (Image.SCALE_DEFAULT, request.getAttribute (IMAGE + "IMAGE_RESAMPLE_ALGORITHM"));
        try
        {
            // A factor below 1 is rejected.
            mFilter.setReadSubsampleFactor (0.5);
            fail ();
        }
        catch (IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void qualityAndSharpeningAreClampedToZeroToOne () throws Exception
    {
        // A one-element array, so the fake response's lambdas can store and return the output
        // type.
        String[] type = {null};
        MockHttpServletRequest request = request ("over");
        int[] over = filter (request, type);
        // A quality of 1.5 is clamped to 1, and the JPEG output type is kept.
        assertEquals (1f, request.getAttribute (IMAGE + "OUTPUT_QUALITY"));
        assertEquals ("image/jpeg", type[0]);
        // Identical pixels to the one version show that a sharpening of 1.5 is clamped to 1.
        assertArrayEquals (filter (request ("one"), type), over);

        request = request ("under");
        // The sharpening value soft is not a number, so no sharpening is applied and the image
        // comes back unchanged.
        assertNull ("not a number: no sharpening", filter (request, type));
        // A quality of -0.2 is clamped to 0.
        assertEquals (0f, request.getAttribute (IMAGE + "OUTPUT_QUALITY"));
        request = request ("box");
        filter (request, type);
        // The box version sets no quality, so it gets 0.7.
        assertEquals (0.7f, request.getAttribute (IMAGE + "OUTPUT_QUALITY"));
        request = request ("flat");
        filter (request, type);
        assertEquals ("image/png", type[0]);
        // PNG output is lossless, so no quality attribute is set.
        assertNull ("lossless", request.getAttribute (IMAGE + "OUTPUT_QUALITY"));

        request = request (null);
        // The response is already set to write JPEG, and the request names no version.
        filter (request, new String[] {"image/jpeg"});
        assertEquals ("the publication's default", 0.7f, request.getAttribute (IMAGE + "OUTPUT_QUALITY"));
        // The publication feature is a percentage: 85 becomes 0.85.
        mFeatures.put ("com.drasatia.image.quality", "85");
        request = request (null);
        filter (request, new String[] {"image/jpeg"});
        assertEquals ("the publication's percentage", 0.85f, request.getAttribute (IMAGE + "OUTPUT_QUALITY"));
    }
}
