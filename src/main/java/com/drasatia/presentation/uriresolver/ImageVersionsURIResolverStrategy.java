/*
 * Resolves an image field to one external URI for each image version defined for the article's
 * publication, plus a default with no version under "href". The version manager must be injected
 * through setImageVersionManager before use; doStartService enforces this, and externalURIs reads
 * the definitions through the adapter on each call. Internal URIs go through the shared base-class
 * check, which does not look at the version segment and only requires the requested URI to end
 * with the formatted title.
 */
package com.drasatia.presentation.uriresolver;

import com.drasatia.domain.Link;
import com.drasatia.presentation.ImageVersionManagerAdapter;

import java.io.FileNotFoundException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neo.xredsys.content.multimedia.ImageVersionDef;
import neo.xredsys.content.multimedia.ImageVersionManager;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;

import org.apache.commons.lang.Validate;

/**
 * Resolve image versions to URIs
 * 
 */
public class ImageVersionsURIResolverStrategy extends AbstractURIResolverStrategy {

  /**
   * Wraps the injected manager and stays null until setImageVersionManager runs, so
   * getImageVersionManager and externalURIs throw before then.
   */
  ImageVersionManagerAdapter mImageVersionManagerAdapter;



  /**
   * @param pManager image version manager to use of resolving image versions
   */
  public void setImageVersionManager(ImageVersionManager pManager) {
    this.mImageVersionManagerAdapter = new ImageVersionManagerAdapter(pManager);
  }

  /**
   * @return the image management service
   */
  public ImageVersionManager getImageVersionManager() {
    return this.mImageVersionManagerAdapter.getImageVersionManager();
  }

  /**
   * Check that the image version manager has been set
   */
  public void doStartService() {
    if (mImageVersionManagerAdapter == null) {
      throw new IllegalStateException("Image version manager adapter may not be null");
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Map<String, URI> externalURIs(PresentationArticle pArticle, String pFieldName) {
    Validate.notNull(pArticle, "article may not be null");
    Validate.notNull(pFieldName, "field name may not be null");
    PresentationProperty field = (PresentationProperty) pArticle.getFields().get("com.drasatia.presentation.internal." + pFieldName);
    Validate.isTrue(field.getValue() instanceof Link, String.format("field must be of type %s: %s", Link.class, field.getValue()));

    List<ImageVersionDef> definitions = mImageVersionManagerAdapter.getImageVersionDefinitions(pArticle.getPublicationId());
    Map<String, URI> uris = new HashMap<String, URI>();
    // Computed once outside the loop because the title segment is the same for every version.
    String encodedTitle = URIResolverStrategyUtil.formatTitle(pArticle);
    for (ImageVersionDef definition : definitions) {

      // For example, field "IMAGE" and version "w640" give ".../IMAGE/w640/<title>", stored under
      // the key "w640".
      String uriString = String.format("%s/%s/%s/%s", getArticleUrl(pArticle), pFieldName, definition.getId(), encodedTitle);
      uriString = appendPreviewToken(pArticle, uriString);

      URI uri = URI.create(uriString);
      uris.put(definition.getId(), uri);
    }

    // Add 'href' with no image version as default
    String uriString = String.format("%s/%s/%s", getArticleUrl(pArticle), pFieldName, encodedTitle);
    uriString = appendPreviewToken(pArticle, uriString);

    // This is put after the loop, so it replaces any version whose id is also "href".
    uris.put("href", URI.create(uriString));
    return uris;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public URI internalURI(PresentationArticle pArticle, String pFieldName, String pRequestedURI) throws FileNotFoundException {
    return defaultInternalURIImpl(pArticle, pFieldName, pRequestedURI);
  }

}
