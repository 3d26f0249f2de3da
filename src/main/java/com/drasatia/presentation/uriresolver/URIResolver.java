package com.drasatia.presentation.uriresolver;

import com.drasatia.domain.MIMEType;

import java.net.URI;
import java.util.Map;

import neo.xredsys.presentation.PresentationArticle;

/**
 * Resolve internal URIs to external URIs.
 */
public final class URIResolver {

  /**
   * All three strategies are injected through setters and required by doStartService.
   */
  private DefaultURIResolverStrategy mDefaultURIResolverStrategy;

  private ImageVersionsURIResolverStrategy mImageVersionsURIResolverStrategy;

  private RepresentationURIResolverStrategy mRepresentationURIResolverStrategy;

  /**
   * A defaut URI resolver strategy may not be null
   * 
   * @param pDefaultURIResolverStrategy the default URI resolver strategy to be used
   */
  public void setDefaultURIResolverStrategy(DefaultURIResolverStrategy pDefaultURIResolverStrategy) {
    mDefaultURIResolverStrategy = pDefaultURIResolverStrategy;
  }

  /**
   * A image version strategy may not be null
   * 
   * @param pImageVersionsURIResolverStrategy image version strategy to use
   */
  public void setImageVersionsURIResolverStrategy(
      ImageVersionsURIResolverStrategy pImageVersionsURIResolverStrategy) {
    mImageVersionsURIResolverStrategy = pImageVersionsURIResolverStrategy;
  }

  /**
   * A representation strategy may not be null
   * 
   * @param pRepresentationURIResolverStrategy representation URI resolver strategy
   */
  public void setRepresentationURIResolverStrategy(
      RepresentationURIResolverStrategy pRepresentationURIResolverStrategy) {
    mRepresentationURIResolverStrategy = pRepresentationURIResolverStrategy;
  }

  /**
   * Check that all mandatory parameters are set
   * 
   * @throws Exception if any of the parameter checks fail
   */
  public void doStartService() throws Exception {
    // Missing strategies are rejected at startup instead of failing later during resolution.
    if (mDefaultURIResolverStrategy == null) {
      throw new IllegalStateException("Default URI resolver may not be null");
    }
    if (mImageVersionsURIResolverStrategy == null) {
      throw new IllegalStateException("Image version URI resolver may not be null");
    }
    if (mRepresentationURIResolverStrategy == null) {
      throw new IllegalStateException("Representation URI resolver may not be null");
    }
  }

  /**
   * Resolve the provided article field to external URI(s)
   * 
   * @param pArticle article
   * @param pFieldName name of the field to resolve
   * @param pMimeType MIME type to resolve
   * @return resolved URIs (key is version name and value is URI). The {@code href} key
   *         indicates the default URI where present
   */
  public Map<String, URI> resolveToExternalURIs(PresentationArticle pArticle,
      String pFieldName, String pMimeType) {
    // The order of checks matters: image types go first, then JSON, and everything else falls back
    // to the default strategy. pMimeType must be parseable by MIMEType.valueOf.
    if (MIMEType.IMAGE_ALL.includes(MIMEType.valueOf(pMimeType))) {
      return mImageVersionsURIResolverStrategy.externalURIs(pArticle, pFieldName);
    } else if (MIMEType.valueOf("application/json").includes(MIMEType.valueOf(pMimeType))) {
      return mRepresentationURIResolverStrategy.externalURIs(pArticle, pFieldName);
    } else {
      return mDefaultURIResolverStrategy.externalURIs(pArticle, pFieldName);
    }
  }

}
