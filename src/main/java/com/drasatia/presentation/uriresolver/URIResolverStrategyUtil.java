package com.drasatia.presentation.uriresolver;

import com.drasatia.common.util.URIUtil;

import neo.xredsys.presentation.PresentationArticle;

/**
 * A number of utility methods used by several URI resolver strategies.
 */
public class URIResolverStrategyUtil {
  /**
   * Encode the provided string for use in a URI
   * 
   * @param pString string to encode
   * @return the encoded string
   */
  protected static String encode(String pString) {
    return URIUtil.encode(pString);
  }

  public static String formatTitle(String pTitle) {
    // The title must not be null. For example, "  A/B?C  " becomes "A-B-C": runs of / \ % # ?
    // become one dash, and line breaks and tabs are dropped.
    return pTitle.trim().replaceAll("[/\\\\%#?]+", "-").replaceAll("[\n\r\t]+", "");
  }

  public static String formatTitle(PresentationArticle pPresentationArticle) {
    // The title is formatted first and then encoded.
    return encode(URIResolverStrategyUtil.formatTitle(pPresentationArticle.getTitle()));
  }
}
