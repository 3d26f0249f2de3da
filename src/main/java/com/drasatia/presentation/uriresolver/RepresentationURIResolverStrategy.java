/*
 * Resolves a field to one external URI for each representation defined on that field of the
 * article type, but only when the article's binary field holds a Link. The type manager must be
 * set through setTypeManager before either method runs, because both methods use it to look up the
 * article type. Incoming requests are always checked against the binary field's Link rather than
 * the named field, so every representation URI of an article resolves to the same stored resource.
 */
package com.drasatia.presentation.uriresolver;

import com.drasatia.domain.Link;
import com.drasatia.domain.representation.Definition;
import com.drasatia.domain.representation.RepresentationDefinitionReader;
import com.drasatia.domain.representation.Representations;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.Field;
import neo.xredsys.content.type.TypeManager;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;

import org.apache.commons.lang.Validate;

public class RepresentationURIResolverStrategy extends AbstractURIResolverStrategy {
  public static final URI REPRESENTATIONS_URI = URI.create("http://xmlns.drasatia.com/2009/representations");

  private TypeManager mTypeManager;
  private final RepresentationDefinitionReader mRepresentationDefinitionReader = new RepresentationDefinitionReader();

  @Override
  public Map<String, URI> externalURIs(PresentationArticle pArticle, String pFieldName) {
    Validate.notNull(pArticle, "article may not be null");
    Validate.notNull(pFieldName, "field name may not be null");

    ArticleType type = mTypeManager.getArticleType(pArticle.getPublicationId(), pArticle.getArticleTypeName());
    Field field = type.getBinaryField();
    PresentationProperty binaryField = null;

    if (field != null) {
      binaryField = (PresentationProperty) pArticle.getFields().get(
          "com.drasatia.presentation.internal." + field.getName());
    }

    Map<String, URI> uris = new HashMap<String, URI>();
    // A type with no binary field, or an article with no property for it, ends here with an empty
    // map. A null Link gets the same result just below, so callers get no "href" entry in any of
    // these cases.
    if (binaryField == null) {
      return Collections.emptyMap();
    }

    Link link = (Link) binaryField.getValue();
    if (link == null) {
      return Collections.emptyMap();
    }

    // Type field names are looked up in upper case, so "image" finds the type's "IMAGE" field. If
    // no field matches, the HashMap is returned still empty.
    field = type.getField(pFieldName.toUpperCase());

    if (field != null) {
      Representations representations = this.mRepresentationDefinitionReader
          .getRepresentationDefinitions(field);

      for (Definition definition : representations) {
        // Unlike the other strategies, the field and definition names are encoded here. For
        // example, field "data" with definition "summary" yields ".../data/summary/<title>" with
        // both names encoded, stored under the key "summary".
        String uriString = String.format("%s/%s/%s/%s", getArticleUrl(pArticle),
            encode(pFieldName), encode(definition.getName()), URIResolverStrategyUtil.formatTitle(pArticle));

        uriString = appendPreviewToken(pArticle, uriString);

        URI uri = URI.create(uriString);
        uris.put(definition.getName(), uri);
      }
    }

    return uris;
  }

  @Override
  public URI internalURI(PresentationArticle pArticle, String pFieldName, String pRequestedURI)
      throws FileNotFoundException {
    Validate.notNull(pArticle, "article may not be null");
    Validate.notNull(pFieldName, "field name may not be null");
    Validate.notNull(pRequestedURI, "requested URI may not be null");

    ArticleType type = mTypeManager.getArticleType(pArticle.getPublicationId(), pArticle.getArticleTypeName());
    // Resolution always uses the type's binary field, because that is where the Link is stored.
    // pFieldName is only checked for null. A type without a binary field has nothing to resolve.
    if (type.getBinaryField() == null) {
      throw new FileNotFoundException(pRequestedURI);
    }
    return defaultInternalURIImpl(pArticle, type.getBinaryField().getName(), pRequestedURI);
  }

  public void setTypeManager(TypeManager pTypeManager) {
    mTypeManager = pTypeManager;
  }
}
