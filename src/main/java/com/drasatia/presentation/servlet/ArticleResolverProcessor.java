package com.drasatia.presentation.servlet;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import neo.xredsys.config.ServerConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * This is the servlet processor that will resolve the path informations of an article's request and
 * store the appropriate attributes in the request context.
 */
public class ArticleResolverProcessor extends GenericProcessor {

  private ServerConfig mServerConfig;

  public ServerConfig getServerConfig() {
    return mServerConfig;
  }

  public void setServerConfig(ServerConfig serverConfig) {
    mServerConfig = serverConfig;
  }

  /**
   * This method retrieves the Article's id from the remaining path, using the article page prefix
   * and suffix of the server configuration. Does nothing if an article id has already been resolved.
   */
  @Override
  public boolean doBefore(ServletContext pContext, ServletRequest pServletRequest, ServletResponse pServletResponse)
  throws IOException, ServletException {

    Object articleIDObject = pServletRequest.getAttribute("com.drasatia.context.article.id");
    // An ID set earlier, for example by URL resolution, takes precedence and the path is left
    // alone.
    if (articleIDObject != null) {
      // We already have the article
      return true;
    }
    
    String remainingPath = (String) pServletRequest.getAttribute("com.drasatia.context.path");

    if (mLogger.isDebugEnabled())
      mLogger.debug("Remaining path: " + remainingPath);

    if (remainingPath == null)
      remainingPath = "";
    
    String prefix = getServerConfig().getArticlePagePrefix();
    String suffix = getServerConfig().getArticlePageSuffix();

    // See if we should use suffix when looking for article ID
    int suffixStart = findPathComponentEnd(remainingPath, prefix, suffix);
    if (remainingPath.startsWith(prefix) && ((suffixStart >= 0) || ((suffixStart = remainingPath.indexOf(suffix, prefix.length())) >= 0))) {
      // Example: prefix "/article", suffix ".ece", path "/article123.ece/x" gives suffixStart 11
      // and ID "123". relativeURI becomes "/article123.ece" and the path becomes "/x".
      String articleIDString = remainingPath.substring(prefix.length(), suffixStart);
      // A non-numeric, zero or negative ID leaves the request untouched.
      int articleID = NumberUtils.toInt(articleIDString, 0);
      if (articleID > 0) {
        if (mLogger.isDebugEnabled())
          mLogger.debug("Found article ID: " + articleID);
        pServletRequest.setAttribute("com.drasatia.context", "art");
        pServletRequest.setAttribute("com.drasatia.context.article.id", Integer.valueOf(articleID));
        pServletRequest.setAttribute("com.drasatia.context.article.relativeURI", remainingPath.substring(0, suffixStart + suffix.length()));
        remainingPath = remainingPath.substring(suffixStart+suffix.length());
        pServletRequest.setAttribute("com.drasatia.context.path", remainingPath);
      }
    }
    return true;
  }
  
  private int findPathComponentEnd(String pRemainingPath, String pPrefix, String pSuffix) {
    if (StringUtils.isBlank(pSuffix)) {
      return ProcessorUtil.findComponentEnd(pRemainingPath, pPrefix.length());
    }
    
    // -1 signals that a suffix is configured and the suffix search must be used.
    return -1;
  }
  
}
