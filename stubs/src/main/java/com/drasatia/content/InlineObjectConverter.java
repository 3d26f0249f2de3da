/*
 * Stand-in for the content engine's inline object converter: rewrites the references to stored
 * objects (internal URIs in href and src attributes) in rich text XHTML.
 */
package com.drasatia.content;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.xredsys.api.IOHashKey;

public abstract class InlineObjectConverter {
    private static final Pattern REFERENCE = Pattern.compile("\\b(href|src)=\"([^\"]*)\"");

    /** The XHTML with every internal reference converted; a reference converted to null is dropped. */
    public static String translate(String pXhtml, InlineObjectConverter pConverter) {
        Matcher matcher = REFERENCE.matcher(pXhtml);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            URI uri;
            try {
                uri = new URI(matcher.group(2).replace("&amp;", "&"));
            } catch (URISyntaxException e) {
                continue;
            }
            if (IOHashKey.isInternalURI(uri)) {
                URI converted = pConverter.convert(matcher.group(1), uri);
                matcher.appendReplacement(result, Matcher.quoteReplacement(converted == null ? ""
                    : matcher.group(1) + "=\"" + converted.toString().replace("&", "&amp;") + "\""));
            }
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** The new URI of an internal reference found in the attribute (href or src), or null. */
    protected abstract URI convert(String pAttribute, URI pInternalURI);
}
