/*
 * Resolves an article field to a single external URI under the key "href", and maps an incoming
 * request back to the field's stored Link. externalURIs builds the path from the article URL, the
 * field name and the title. internalURI defers to the shared base-class check that the requested
 * URI ends with the formatted title.
 */
package com.drasatia.presentation.uriresolver;

import com.drasatia.domain.Link;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;

import org.apache.commons.lang.Validate;

public final class DefaultURIResolverStrategy extends AbstractURIResolverStrategy {

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, URI> externalURIs(PresentationArticle pArticle, String pFieldName) {
    return Collections.singletonMap("href", defaultExternalURIImpl(pArticle, pFieldName));
  }

  /**
   * Create a default external URI
   * 
   * @param pArticle presentation article (must be of type @{PresentationArticle}
   * @param pFieldName name of the binary field to create the URI for
   * @return a resolved URI
   */
  URI defaultExternalURIImpl(PresentationArticle pArticle, String pFieldName) {
    Validate.notNull(pArticle, "article may not be null");
    Validate.notNull(pFieldName, "field name may not be null");
    // The field's value is not used here; the check only rejects fields whose internal property
    // does not hold a Link.
    PresentationProperty field = (PresentationProperty) pArticle.getFields().get("com.drasatia.presentation.internal." + pFieldName);
    Validate.isTrue(field.getValue() instanceof Link, String.format("field must be of type %s: %s", Link.class, field.getValue()));

    // For article URL "/news/42?p=1", field "FILE" and title " Q/A ", the query is stripped and
    // the trimmed title's slash becomes a hyphen, giving "/news/42/FILE/" followed by the encoded
    // "Q-A".
    String uriString = String.format("%s/%s/%s", getArticleUrl(pArticle), pFieldName, URIResolverStrategyUtil.formatTitle(pArticle));
    uriString = appendPreviewToken(pArticle, uriString);

    return URI.create(uriString);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URI internalURI(PresentationArticle pArticle, String pFieldName, String pRequestedURI) throws FileNotFoundException {
    return defaultInternalURIImpl(pArticle, pFieldName, pRequestedURI);
  }

}
