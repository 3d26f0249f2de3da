package com.drasatia.presentation.servlet;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.presentation.PresentationArticle;

/**
 * Resolves moved articles, redirect them. This is for moved and publishedLifetimeArticles. Preview
 * articles are not resolved here.
 */
public class ArticleRedirectProcessor extends RedirectProcessor {
	/**
	 * this method checks for the "com.drasatia.context.redirect" and the
	 * "com.drasatia.context.article" attributes. if both are valid, the request will be sendRedirection and
	 * returns false, otherwise the superclass decides.
	 * 
	 * @param pContext
	 * @param pRequest
	 * @param pResponse
	 * @return whether subsequent processors should be run
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public boolean doBefore(ServletContext pContext, ServletRequest pRequest, ServletResponse pResponse) throws ServletException,
	IOException {

		// Only Boolean.TRUE triggers a redirect; a missing or non-Boolean attribute falls through
		// to the superclass.
		if (Boolean.TRUE.equals(pRequest.getAttribute("com.drasatia.context.redirect"))) {
			PresentationArticle article = (PresentationArticle) pRequest.getAttribute("com.drasatia.context.article");
			if (article != null) {
				// The target is the article URL followed by the remaining path, so a path
				// rewritten earlier, such as /field/title, is kept.
				mLogger.info("The request will be redirected to " + article.getUrl() + pRequest.getAttribute("com.drasatia.context.path"));
				sendPermanentRedirect((HttpServletResponse)pResponse, article.getUrl() + pRequest.getAttribute("com.drasatia.context.path"));
				// The redirect commits the response, so later processors are stopped.
				return false;
			}
		}
		return super.doBefore(pContext, pRequest, pResponse);
	}


}
