/*
 * Tests the binary, image version and representation URLs of the running webapp against what the
 * bytes decode to. image() makes one GET, checks the status, the Content-Type and the decoded
 * width and height, and returns the decoded picture so circleTop() can find where the red circle
 * of portrait.jpg lands in a crop. The representation test uses ContentFile.edit to change
 * publication 1's features and does not undo it, so the rule-of-thirds crop and gzip mode stay on
 * for whatever runs after it against the same content file.
 */
package com.drasatia.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

import com.fasterxml.jackson.databind.node.ObjectNode;

/** J11 to J14: binary fields, image versions and representations answer as a browser asks for them. */
public class BinaryAndImageTest
{
    /** GETs pPath and checks status 200, the content type and the image's size. */
    private static BufferedImage image (String pPath, String pType, int pWidth, int pHeight) throws Exception
    {
        Webapp.Response response = Webapp.get (pPath);
        assertEquals (pPath, 200, response.status);
        assertEquals (pPath, pType, response.header ("Content-Type"));
        // The body bytes are decoded, so the size check is made on the real pixels and not on any
        // header.
        BufferedImage image = ImageIO.read (new ByteArrayInputStream (response.bytes));
        // Width and height are joined as "WxH", so a failure shows both at once, for example
        // expected "200x150" but was "150x200".
        assertEquals (pPath, pWidth + "x" + pHeight, image.getWidth () + "x" + image.getHeight ());
        return image;
    }

    /** The first row from the top of the middle column where the red circle of portrait.jpg shows. */
    private static int circleTop (BufferedImage pImage)
    {
        for (int y = 0; y < pImage.getHeight (); y++)
        {
            int rgb = pImage.getRGB (pImage.getWidth () / 2, y);
            // A pixel counts as red when its red channel is above 180 and its green channel is
            // below 150; blue is not checked. For example, 0xFF2020 has red 255 and green 32, so
            // it matches.
            if ((rgb >> 16 & 0xff) > 180 && (rgb >> 8 & 0xff) < 150)
            {
                return y;
            }
        }
        // When no row matches, the height is returned, for example 360 for a wide crop. That ends
        // the polling loop below, and the range check after it then fails.
        return pImage.getHeight ();
    }

    @Test
    public void binaryFieldStreamsTheStoredFile () throws Exception
    {
        image ("/news/landscape/BINARY/Landscape", "image/jpeg", 800, 600);
        // A field name the article does not have is a 404, not a fallback to another binary.
        assertEquals (404, Webapp.get ("/news/landscape/BINARY/Other").status);
        // Addressing the article by id redirects to its canonical URL and keeps the
        // BINARY/Landscape tail.
        Webapp.Response moved = Webapp.get ("/news/article110.ece/BINARY/Landscape");
        assertEquals (301, moved.status);
        assertEquals ("http://localhost:8080/news/landscape/BINARY/Landscape", moved.header ("Location"));
    }

    @Test
    public void imageVersionIsScaledWithinItsBoundsInItsFormat () throws Exception
    {
        // 800x600 bounded to a width of 200 keeps its 4:3 shape: 600 * 200 / 800 = 150.
        image ("/news/landscape/BINARY/w200/Landscape", "image/jpeg", 200, 150);
        // The portrait comes out 133 wide by 200 high, so the w200 version bounds the height as
        // well as the width.
        image ("/news/portrait/BINARY/w200/Portrait", "image/jpeg", 133, 200);
        // The thumb version answers PNG whatever the stored format is, and keeps 4:3 at 100x75.
        image ("/news/landscape/BINARY/thumb/Landscape", "image/png", 100, 75);
    }

    @Test
    public void representationIsTheStoredOrDefaultCropAtTheOutputSize () throws Exception
    {
        // The wide representation is always 640x360, that is 16:9, whatever the source shape.
        image ("/news/landscape/REPRESENTATIONS/wide/Landscape", "image/jpeg", 640, 360);
        // No stored crop: the largest 16:9 area of the portrait, centred until the publication asks for the rule of thirds.
        assertTrue (circleTop (image ("/news/portrait/REPRESENTATIONS/wide/Portrait", "image/jpeg", 640, 360)) < 40);
        ContentFile.edit (root -> {
            ObjectNode features = (ObjectNode) ContentFile.find (root, "publications", 1).path ("features");
            features.put ("default.crop", "rule-of-thirds");
            // Gzip mode with a threshold of 0 is switched on here too; the sea-view check at the
            // end depends on it.
            features.put ("article.presentation.gzip", "true");
            features.put ("article.presentation.gzip.threshold", "0");
        });
        // The store re-reads the file and the caches follow it only later, so the image is fetched
        // again every 200 ms for up to 15 s until the circle has moved down.
        long end = System.currentTimeMillis () + 15000;
        int top;
        while ((top = circleTop (image ("/news/portrait/REPRESENTATIONS/wide/Portrait", "image/jpeg", 640, 360))) < 40
               && System.currentTimeMillis () < end)
        {
            Thread.sleep (200);
        }
        // Under rule-of-thirds the circle top falls between rows 170 and 200 of 360; under the
        // centred crop it was above row 40.
        assertTrue ("circle top " + top, top > 170 && top < 200);
        // A stored entry without a crop (in gzip mode) falls back to the definition's crop.
        image ("/news/sea-view/REPRESENTATIONS/square/Sea%20view", "image/jpeg", 300, 300);
    }

    @Test
    public void fieldsLinkToTheirExternalURIs () throws Exception
    {
        // The article page must print every binary, version and representation URI as an absolute
        // URL under the article's canonical path.
        String page = Webapp.get ("/news/landscape").body ();
        for (String uri : new String[] {"BINARY/Landscape", "BINARY/w200/Landscape", "BINARY/thumb/Landscape",
                                        "REPRESENTATIONS/wide/Landscape", "REPRESENTATIONS/square/Landscape"})
        {
            assertTrue (uri, page.contains ("http://localhost:8080/news/landscape/" + uri));
        }
        assertTrue (Webapp.get ("/news/first-story").body ().contains ("<img src=\"http://localhost:8080/news/portrait/BINARY/Portrait\"/>"));
        // The square representation linked from the page also serves, at 300x300.
        image ("/news/landscape/REPRESENTATIONS/square/Landscape", "image/jpeg", 300, 300);
    }
}
