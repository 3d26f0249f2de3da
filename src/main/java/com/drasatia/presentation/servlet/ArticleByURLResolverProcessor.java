package com.drasatia.presentation.servlet;

import com.drasatia.common.util.URIUtil;
import com.drasatia.servlet.APIResolver;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * This processor resolves the article by the url struture http://server/section/sub-section/article
 * That means, every combination of /path1//sub2/tail will be searched. The longest match will be
 * saved in the state.
 */
public class ArticleByURLResolverProcessor extends GenericProcessor {

  private APIResolver mAPIResolver;

  public APIResolver getAPIResolver() {
    return mAPIResolver;
  }

  public void setAPIResolver(APIResolver pAPIResolver) {
    mAPIResolver = pAPIResolver;
  }

  /**
   * This method retrieves the Article's id from the remaining path by looking up each leading part
   * of the path as article URL in the publication. The longest part that matches an article is
   * stored in the request, together with the rest of the path.
   */
  @Override
  public boolean doBefore(ServletContext pContext, ServletRequest pServletRequest, ServletResponse pServletResponse)
      throws IOException, ServletException {
    String publicationName = (String) pServletRequest.getAttribute("com.drasatia.publication.name");
    // Without a publication name no URL lookup is possible, so the request passes through
    // unchanged.
    if (StringUtils.isBlank(publicationName))
      return true;

    String remainingPath = (String) pServletRequest.getAttribute("com.drasatia.context.path");

    if (mLogger.isDebugEnabled())
      mLogger.debug("Remaining path: " + remainingPath);

    if (remainingPath == null)
      remainingPath = "";

    // -1 is the resolver's "no article" value and is kept as the not-found marker.
    int id = -1;
    int componentEnd = -1;
    int matchedComponentEnd = -1;
    int matchedArticleId = -1;
    String matchedRelativeURI = null;
    // Tries each leading part ending at a component boundary, shortest first. A later hit
    // overwrites an earlier one, so the longest matching prefix wins. Each pass is one resolver
    // call, so cost grows with the number of components.
    while (componentEnd < remainingPath.length()) {
      componentEnd = ProcessorUtil.findComponentEnd(remainingPath, componentEnd + 1);
      // The lookup key is the encoded prefix, so the stored relativeURI is encoded too.
      String relativeURI = URIUtil.encode(remainingPath.substring(0, componentEnd));
      id = mAPIResolver.getArticleIdByURL(relativeURI, publicationName);
      if (id != -1) {
        matchedComponentEnd = componentEnd;
        matchedArticleId = id;
        matchedRelativeURI = relativeURI;
      }
    }

    componentEnd = matchedComponentEnd;
    id = matchedArticleId;
    String relativeURI = matchedRelativeURI;

    if (id != -1) {
      if (mLogger.isDebugEnabled())
        mLogger.debug("Found article ID: " + id);
      pServletRequest.setAttribute("com.drasatia.context", "art");
      pServletRequest.setAttribute("com.drasatia.context.article.id", Integer.valueOf(id));
      pServletRequest.setAttribute("com.drasatia.context.article.relativeURI", relativeURI);
      // Only the part after the matched prefix stays as the path for later processors.
      remainingPath = remainingPath.substring(componentEnd);
      pServletRequest.setAttribute("com.drasatia.context.path", remainingPath);
    }
    return true;
  }
}
