package com.drasatia.presentation.uriresolver;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.Map;

import neo.xredsys.presentation.PresentationArticle;

/**
 * externalURIs builds the public URIs for a field. internalURI maps a requested URI back to the
 * stored link, or throws FileNotFoundException.
 */
public interface URIResolverStrategy {

    /**
     * Resolve the provided article field to external URIs
     * 
     * @param pArticle article
     * @param pFieldName name of the field to resolve
     * @return resolved URIs (key is version name and value is URI). The {@code href} key
     *         indicates the default URI where present
     */
    Map<String, URI> externalURIs(PresentationArticle pArticle,
            String pFieldName);

    /**
     * Resolve the provided article field to an internal URI
     * 
     * @param pArticle presentation article (must be of type @{PresentationArticle}
     * @param pFieldName name of the field to resolve
     * @param pRequestedURI the internally requested URI (may not be null)
     * @return a resolved URI
     * @throws FileNotFoundException if URI resolution failed
     */
    URI internalURI(PresentationArticle pArticle,
            String pFieldName, String pRequestedURI) throws FileNotFoundException;

}
