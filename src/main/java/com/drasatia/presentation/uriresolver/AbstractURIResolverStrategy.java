package com.drasatia.presentation.uriresolver;

import com.drasatia.domain.Link;
import com.drasatia.servlet.ThreadLocalServletRequest;

import java.io.FileNotFoundException;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Common code for drasatia-presentation internal URI resolver strategies
 * 
 */
public abstract class AbstractURIResolverStrategy implements URIResolverStrategy {

  /**
   * Encode the provided string for use in a URI
   * 
   * @param pString string to encode
   * @return the encoded string
   */
  protected static String encode(String pString) {
    return URIResolverStrategyUtil.encode(pString);
  }

  /**
   * Format an article title for use as a URI path element
   * 
   * @param pTitle the article title to format
   * @return the formatted string
   */
  protected String formatTitle(String pTitle) {
    return URIResolverStrategyUtil.formatTitle(pTitle);
  }

  /**
   * Create an internal URI for the provided field name
   * 
   * @param pArticle presentation article (must be of type @{PresentationArticle}
   * @param pFieldName name of the attribute field to create the URI for
   * @param pRequestedURI the internally requested URI (may not be null)
   * @return a resolved URI
   * @throws FileNotFoundException if URI resolution failed
   */
  protected URI defaultInternalURIImpl(PresentationArticle pArticle, String pFieldName, String pRequestedURI)
      throws FileNotFoundException {
    // The requested URI is only accepted if it ends with the encoded, formatted title that the
    // external URIs put in their last segment.
    Validate.notNull(pArticle, "article may not be null");
    Validate.notNull(pFieldName, "field name may not be null");
    Validate.notNull(pRequestedURI, "requested URI may not be null");
    // The field is looked up under the "com.drasatia.presentation.internal." prefix, and its value
    // must be a Link.
    PresentationProperty field = (PresentationProperty) pArticle.getFields().get("com.drasatia.presentation.internal." + pFieldName);
    Validate.isTrue(field.getValue() instanceof Link, String.format("field must be of type %s: %s", Link.class, field.getValue()));

    Link link = (Link) field.getValue();

    // A mismatched title is reported as not found. For example, the title " A/B " becomes "A-B"
    // and is then encoded, so the requested URI must end with that text.
    if (!pRequestedURI.endsWith(encode(formatTitle(pArticle.getTitle())))) {
      throw new FileNotFoundException(pRequestedURI);
    }

    // The answer is the stored link target, not the requested URI.
    return link.getHref();
  }

  /**
   * If the presentation is in preview mode, append the preview token to the provided field URI
   * 
   * @param pArticle presentation article
   * @param pUriString URI string
   * @return URI with preview token appended
   */
  String appendPreviewToken(PresentationArticle pArticle, String pUriString) {
    if (isPreviewTokenRequired(pArticle)) {
      // This starts the query with "?". That is valid because getArticleUrl strips any existing
      // query first.
      pUriString = pUriString + "?token=" + pArticle.getPreviewToken();
    }
    // This runs after the token step, so the result looks like
    // ".../Title?token=t&previewAll=true". When previewAll is active, a token is always appended
    // first.
    if (isPreviewAll()) {
      pUriString = pUriString + "&previewAll=true";
    }
    return pUriString;
  }

  /**
   * This is always true while previewAll is active. Otherwise the article must be in preview and
   * have a non-empty token.
   */
  private boolean isPreviewTokenRequired(PresentationArticle pArticle) {
    if (!isPreviewAll()) {
      if (!pArticle.isPreview() || !StringUtils.isNotEmpty(pArticle.getPreviewToken())) {
        return false;
      }
    }
    return true;
  }

  /**
   * We cannot easily determine the mode the system is running in.
   * 
   * We take the query parameters of the current request to determine if the preview mode is
   * active.
   * 
   * @return true if previewAll is enabled.
   */
  private boolean isPreviewAll() {
    // With no request bound to the current thread, previewAll is treated as off.
    HttpServletRequest request = (HttpServletRequest) ThreadLocalServletRequest.getServletRequest();
    if (request != null) {
      String previewAll = request.getParameter("previewAll");
      String token = request.getParameter("token");
      String context = (String) request.getAttribute("com.drasatia.context");

      // Both conditions are needed: previewAll=true (in any case) and a non-blank token parameter.
      return "true".equalsIgnoreCase(previewAll) && StringUtils.isNotBlank(token);
    }

    return false;
  }

  /**
   * Get the shortest possible base article URL from the provided article, stripping out any
   * existing URL parameters
   * 
   * @param pArticle presentation article
   * @return article URL
   */
  protected String getArticleUrl(PresentationArticle pArticle) {
    String url = pArticle.getUrl();
    // For example, "/news/a.ece?page=2" becomes "/news/a.ece".
    if (url.contains("?")) {
      return StringUtils.substringBefore(url, "?");
    }

    return url;
  }

}
