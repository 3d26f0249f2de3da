/*
 * Runs after the publication and section have been resolved and read from the request attributes
 * that PresentationPublicationProcessor and PresentationSectionProcessor set. It picks the pool
 * and article for the request, and sends 404 when either cannot be shown. For the sec context it
 * uses a preview pool when a valid poolID and token are supplied, and otherwise the published
 * section's pool. For an article id it loads the article, checks either its preview token or its
 * published state and section membership, and flags a redirect when the requested path differs
 * from the article's default URI. A valid preview sets nocache, which makes allowStale return
 * false so later loads read fresh data. Last, it records the client address in request scope.
 */
package com.drasatia.presentation.servlet;

import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.servlet.ThreadLocalServletRequest;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.StringUtil;
import neo.util.article.FieldUtils;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationLoader;
import neo.xredsys.presentation.PresentationPool;

import org.apache.commons.lang.StringUtils;

public class PresentationProcessor extends AbstractPresentationProcessor {
  /**
   * Name of a request header to read the client address from. When it is null or blank,
   * setRemoteAddress falls back to the container's remote address.
   */
  private String mUseRequestHeaderForRemoteAddr;

  /**
   * Returns false only after a 404 has been sent. Every other path, including a missing
   * publication or section, returns true.
   */
  public boolean doBefore(ServletContext pContext,
      ServletRequest pServletRequest, ServletResponse pServletResponse)
      throws IOException, ServletException {

    final Publication publication = (Publication) pServletRequest
        .getAttribute("com.drasatia.context.publication");
    final Section section = (Section) pServletRequest
        .getAttribute("com.drasatia.context.section");
    // Without both a publication and a section nothing here can be checked, so the request passes
    // untouched. This early return also skips setRemoteAddress and the debug logging.
    if (publication == null || section == null) {
      return true;
    }

    final String context = (String) pServletRequest
        .getAttribute("com.drasatia.context");
    final PresentationLoader presentationLoader = getPresentationLoader();
    if ("sec".equals(context)) {
      PresentationPool pool = null;
      // A preview pool takes precedence over the published one. Any id above zero is tried even
      // when the section is unpublished, and a failed preview leaves pool null, giving a 404
      // instead of falling back to the published pool.
      final int previewPoolId = getPreviewPoolId(pServletRequest);
      if (previewPoolId > 0) {
        pool = getPreviewPool(previewPoolId, presentationLoader,
            pServletRequest);
      }
      else if (mAPIResolver.isPublished(section)) {
        pool = presentationLoader.getPool(section.getId(),
            allowStale(pServletRequest));
      }

      if (pool == null) {
        ((HttpServletResponse) pServletResponse).sendError(HttpServletResponse.SC_NOT_FOUND);
        return false;
      }

      // An unpublished section without a valid preview also reaches the 404 above, so only a
      // resolved pool is stored here.
      setDefaultPresentationPool(pServletRequest, pool);
    }

    final Integer articleId = (Integer) pServletRequest
        .getAttribute("com.drasatia.context.article.id");
    if (articleId != null) {
      // Checked before the article is loaded because a valid token sets the nocache attribute.
      // That makes the allowStale call just below return false, so a preview reads a fresh
      // article.
      boolean isPreviewRequest = isArticlePreview(articleId,
          pServletRequest);

      final PresentationArticle article = ThreadLocalPresentationLoader
          .getPresentationLoader().getArticle(articleId,
              publication.getId(), allowStale(pServletRequest));
      if (article == null) {
        if (mLogger.isInfoEnabled()) {
          mLogger.info("Article not found: " + articleId);
        }
        ((HttpServletResponse) pServletResponse).sendError(HttpServletResponse.SC_NOT_FOUND);
        return false;
      }

      // A valid preview token skips both the published check and the section-membership check.
      if (isPreviewRequest) {
        setDefaultPresentationArticle(pServletRequest, article);
      }
      else if (!mAPIResolver.isPublished(article)
          || !article.inSection(section)) {
        if (mLogger.isInfoEnabled()) {
          mLogger.info("Access denied to article: " + articleId);
        }
        ((HttpServletResponse) pServletResponse).sendError(HttpServletResponse.SC_NOT_FOUND);
        return false;
      }
      else {
        String relativeURI = (String)pServletRequest.getAttribute("com.drasatia.context.article.relativeURI");
        // The requested path differs from the article's default URI, so a redirect is wanted
        if (relativeURI != null && !(article.getRelativeURI().toString().equals(relativeURI))) {
          mLogger.info("'" + relativeURI + " is not the default uri for " + article + ". Notify remaining processors that we would like to redirect");
          pServletRequest.setAttribute("com.drasatia.context.redirect", Boolean.TRUE);
        }
        setDefaultPresentationArticle(pServletRequest, article);
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Set default article to request scope: "
              + article.getId());
        }
      }
    }

    // Reached by every request that has a publication and section and was not rejected, including
    // those with neither the sec context nor an article id.
    setRemoteAddress(pServletRequest);

    if (mLogger.isDebugEnabled()) {
      mLogger.debug("Context: "
          + pServletRequest.getAttribute("com.drasatia.context"));
      mLogger.debug("Publication name: "
          + pServletRequest.getAttribute("com.drasatia.publication.name"));
      mLogger.debug("Section ID: "
          + pServletRequest
              .getAttribute("com.drasatia.context.section.id"));
      // The instanceof test skips a null attribute and guards the cast to Pool.
      if (pServletRequest.getAttribute("com.drasatia.context.pool") instanceof Pool) {
        mLogger.debug("Pool ID: "
            + ((Pool) pServletRequest
                .getAttribute("com.drasatia.context.pool")).getId());
      }
      mLogger.debug("Article ID: "
          + pServletRequest
              .getAttribute("com.drasatia.context.article.id"));
      mLogger.debug("Nocache: "
          + pServletRequest.getAttribute("com.drasatia.nocache"));
      mLogger.debug("Preview: "
          + pServletRequest
              .getAttribute("com.drasatia.context.isPreview"));
      mLogger.debug("Remote Address: "
          + pServletRequest
              .getAttribute("com.drasatia.context.remoteaddr"));
    }

    return true;
  }

  /**
   * An address already in request scope is kept, so a value stored earlier wins. Otherwise the
   * configured header is read, and the container's getRemoteAddr is used when no header name is
   * set or the header is missing or blank. For example, with X-Forwarded-For configured but absent
   * from the request, the attribute receives getRemoteAddr().
   */
  private void setRemoteAddress(ServletRequest pServletRequest) {
    final boolean isRemoteAddrInReqScope = pServletRequest
        .getAttribute("com.drasatia.context.remoteaddr") != null;
    if (isRemoteAddrInReqScope) {
      return;
    }

    String clientip = null;

    if (!StringUtils.isBlank(getUseRequestHeaderForRemoteAddr())) {
      clientip = ((HttpServletRequest) pServletRequest)
          .getHeader(getUseRequestHeaderForRemoteAddr());
    }

    if (StringUtils.isBlank(clientip)) {
      clientip = pServletRequest.getRemoteAddr();
    }

    pServletRequest.setAttribute("com.drasatia.context.remoteaddr", clientip);
  }

  /**
   * Package-private accessor for the thread-bound loader; doBefore obtains its pool loader through
   * it.
   */
  PresentationLoader getPresentationLoader() {
    return ThreadLocalPresentationLoader.getPresentationLoader();
  }

  /**
   * Stores the pool under com.drasatia.context.pool and also pushes it under the short name pool
   * through the inherited pushAttribute.
   */
  protected final void setDefaultPresentationPool(
      ServletRequest pServletRequest, PresentationPool pPool) {
    pServletRequest.setAttribute("com.drasatia.context.pool", pPool);
    pushAttribute(pServletRequest, "pool", pPool);
  }

  protected final void setDefaultPresentationArticle(
      ServletRequest pServletRequest, PresentationArticle article) {
    pServletRequest.setAttribute("com.drasatia.context.article", article);
    pushAttribute(pServletRequest, "article", article);
  }

  /**
   * Reads poolID and tries poolId only when poolID is absent entirely, so a blank poolID is not
   * replaced. Missing, blank or unparsable values give -1: poolID=abc gives -1 and poolID=42 gives
   * 42. Zero and negative numbers parse, but they fail the caller's greater-than-zero test.
   */
  protected int getPreviewPoolId(ServletRequest pServletRequest) {
    String poolIdStr = pServletRequest.getParameter("poolID");
    if (poolIdStr == null) {
      poolIdStr = pServletRequest.getParameter("poolId");
    }

    int poolId = -1;
    if (StringUtils.isNotBlank(poolIdStr)) {
      try {
        poolId = Integer.parseInt(poolIdStr);
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Preview of poolId " + poolId + " requested");
        }
      }
      catch (NumberFormatException e) {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Cannot parse parameter poolId: " + poolIdStr);
        }
      }
    }

    return poolId;
  }

  /**
   * Convenience overload that takes the preview token from the token request parameter.
   */
  protected PresentationPool getPreviewPool(int pPoolId,
      PresentationLoader pPresentationLoader,
      ServletRequest pServletRequest) {
    final String previewToken = pServletRequest.getParameter("token");
    return getPreviewPool(pPoolId, pPresentationLoader, pServletRequest,
        previewToken);
  }

  /**
   * A pool qualifies only when it exists, its type id equals that of the frontpagePreview pool
   * type, and the token is valid for it. Only then is the presentation pool loaded and the request
   * marked as a preview; any other outcome returns null.
   */
  protected PresentationPool getPreviewPool(int pPoolId,
      PresentationLoader pPresentationLoader, ServletRequest pServletRequest,
      String pPreviewToken) {
    try {
      final Publication publication = (Publication) pServletRequest
          .getAttribute("com.drasatia.context.publication");
      // Reads the publication attribute without a null check; doBefore calls this only after
      // confirming that attribute is present.
      final Pool pool = mAPIResolver.getPool(pPoolId, publication.getId());
      final Type previewType = mAPIResolver
          .getType(Type.PoolType, "frontpagePreview");
      if (pool != null && pool.getType().getId() == previewType.getId()
          && mAPIResolver.isTokenValid(pool, pPreviewToken)) {
        final PresentationPool presPool = pPresentationLoader.getPool(
            pPoolId, publication.getId());
        setPreviewAttributes(pServletRequest);
        return presPool;
      }
      
      // Used only for diagnostics: it re-evaluates the failed conditions to log each reason, so
      // the token check can run a second time when debug is on.
      if (mLogger.isDebugEnabled()) {
        if (pool == null) {
          mLogger.debug("Pool " + pPoolId + " not found");
        }
        else {
          if (pool.getType().getId() != previewType.getId()) {
            mLogger.debug("Pool " + pPoolId + " not a preview pool");
          }
          if (!mAPIResolver.isTokenValid(pool, pPreviewToken)) {
            mLogger.debug("Invalid token for pool " + pPoolId);
          }
        }
      }

    }
    catch (NumberFormatException e) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("The parameter poolId is not a number");
      }
    }
    catch (NoSuchObjectException e) {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug("The requested pool was not found");
      }
    }
    return null;
  }

  /**
   * Marks the request as a preview and sets nocache, which makes allowStale return false for the
   * rest of the request. The now and previewAll values come from the request bound to the current
   * thread, not from pServletRequest.
   */
  private void setPreviewAttributes(ServletRequest pServletRequest) {
    pServletRequest.setAttribute("com.drasatia.context.isPreview",
        Boolean.TRUE);
    pServletRequest.setAttribute("com.drasatia.nocache", Boolean.TRUE);
    pServletRequest.setAttribute("com.drasatia.context.now", getNow());

    pServletRequest.setAttribute("com.drasatia.context.previewAll",
        getPreviewAll());
  }

  /**
   * Stale results are allowed unless the nocache parameter reads as true under
   * StringUtil.getBoolean with a default of false, or the nocache attribute is Boolean.TRUE.
   * Either one alone forces a fresh load, so after setPreviewAttributes has run this returns
   * false.
   */
  boolean allowStale(ServletRequest pServletRequest) {

    if (!StringUtil.getBoolean(
        pServletRequest.getParameter("com.drasatia.nocache"), false)
        && !Boolean.TRUE.equals(pServletRequest
            .getAttribute("com.drasatia.nocache"))) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * A missing or blank token means the request is not a preview. A non-blank token is checked
   * against the API article with the requested id; when it is valid, the preview attributes are
   * set as a side effect before true is returned.
   */
  private boolean isArticlePreview(int pRequestedArticleId,
      ServletRequest pServletRequest) {
    final String token = pServletRequest.getParameter("token");
    if (StringUtils.isNotBlank(token)) {
      if (mAPIResolver.isTokenValid(mAPIResolver.getArticle(pRequestedArticleId), token)) {
        setPreviewAttributes(pServletRequest);
        return true;
      } else {
        if (mLogger.isDebugEnabled()) {
          mLogger.debug("Tried to access article " + pRequestedArticleId + " with invalid token");
        }
      }
    }
    
    return false;
  }

  public String getUseRequestHeaderForRemoteAddr() {
    return mUseRequestHeaderForRemoteAddr;
  }

  public void setUseRequestHeaderForRemoteAddr(
      String pUseRequestHeaderForRemoteAddr) {
    mUseRequestHeaderForRemoteAddr = pUseRequestHeaderForRemoteAddr;
  }

  /**
   * Returns null when the now parameter is missing or empty; otherwise it returns whatever
   * FieldUtils.getDateFromString produces from it.
   */
  private Date getNow() {
    final String dateStr = ThreadLocalServletRequest.getServletRequest()
        .getParameter("now");
    if (StringUtils.isEmpty(dateStr)) {
      return null;
    }
    else {
      return FieldUtils.getDateFromString(dateStr);
    }
  }

  /**
   * Boolean.parseBoolean gives true only for the text true in any letter case; a missing parameter
   * gives false.
   */
  private boolean getPreviewAll() {
    final String previewAllStr = ThreadLocalServletRequest
        .getServletRequest().getParameter("previewAll");
    return Boolean.parseBoolean(previewAllStr);
  }
}
