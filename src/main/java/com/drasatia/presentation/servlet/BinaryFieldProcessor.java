package com.drasatia.presentation.servlet;

import com.drasatia.common.util.URIUtil;
import com.drasatia.domain.Link;
import com.drasatia.domain.MIMEType;
import com.drasatia.presentation.uriresolver.URIResolverStrategyUtil;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * This processor checks whether the remaining path starts with the name of a binary field of the
 * article, and if so stores the binary's attributes in the request.
 */
public class BinaryFieldProcessor extends GenericProcessor {

	private static final String COM_DRASATIA_EDIT_MEDIA = "com.drasatia.edit-media";

	private Logger mLogger = Logger.getLogger(getClass());

	/**
	 * Tries to resolve a binary field of the article from the remaining path.
	 *
	 * @param pContext
	 * @param pRequest
	 * @param pResponse
	 * @return whether subsequent processors should be run
	 * @throws ServletException
	 * @throws IOException
	 */
	@Override
	public boolean doBefore(ServletContext pContext, ServletRequest pRequest, ServletResponse pResponse)
			throws ServletException, IOException {

		String remainingPath = (String) pRequest.getAttribute("com.drasatia.context.path");

		if (mLogger.isDebugEnabled())
			mLogger.debug("Remaining path is: " + remainingPath);

		PresentationArticle article = (PresentationArticle) pRequest.getAttribute("com.drasatia.context.article");

		// A field name needs a path starting with '/' and an already resolved article.
		if (StringUtils.isBlank(remainingPath) || remainingPath.charAt(0) != '/' || article == null)
			return true; // nothing more to resolve

		int end = ProcessorUtil.findComponentEnd(remainingPath, 1);
		// A result below 1 means no field name follows the slash.
		if (end < 1)
			return true; // no field name found

		String fieldName = remainingPath.substring(1, end);

		if (mLogger.isDebugEnabled())
			mLogger.debug("Found fieldName: " + fieldName);

		// Lets test if the fieldType is ok and try to get the desired fileName.
		@SuppressWarnings("unchecked")
		PresentationProperty<Object> presentationProperty = (PresentationProperty<Object>) article.getFields().get("com.drasatia.presentation.internal." + fieldName);

		if (mLogger.isDebugEnabled())
			mLogger.debug("Value from presentation article is " + presentationProperty);

		// Null when the article has no field of that name under the internal key prefix.
		if (presentationProperty == null)
			return true;

		Object value = presentationProperty.getValue();
		// Also covers a null value.
		if (!(value instanceof Link))
			return true;


		Link link = (Link) value;

		// Only links whose relation contains edit-media are treated as binaries.
		if (!link .getRelation().contains(COM_DRASATIA_EDIT_MEDIA) )
			return true;

		MIMEType mimeType = MIMEType.valueOf(link.getMimeType());

		if (!MIMEType.ALL.includes(mimeType))
			return true;

		if (mLogger.isDebugEnabled())
			mLogger.debug("Found media: " + link.getTitle());

		// For a redirect, the path is rewritten to /field[/version]/title and no binary attributes are
		// set, so ArticleRedirectProcessor appends this path to the article URL.
		if (Boolean.TRUE.equals(pRequest.getAttribute("com.drasatia.context.redirect"))) {
		  // Keep the field name and what follows it up to the file name, then the formatted title
      pRequest.setAttribute("com.drasatia.context.path", remainingPath.substring(0, Math.max(end, remainingPath.lastIndexOf('/'))) + "/" +URIResolverStrategyUtil.formatTitle(article.getTitle()));
      return true;
		}
		// set mimeType of the binary
		pRequest.setAttribute("com.drasatia.context.binary.mimetype", link.getMimeType());

		// Compared against the decoded request URI, since the formatted title is the plain
		// file-name form.
		String filename = "/"+URIResolverStrategyUtil.formatTitle(article.getTitle());
		if (mLogger.isDebugEnabled()) {
		  mLogger.debug("request uri: " + ((HttpServletRequest)pRequest).getRequestURI());
		  mLogger.debug("url encoded filename: " + filename);
		}
        
		// if the request URI already ends with the file name, strip it from the path
		if (URIUtil.decode(((HttpServletRequest)pRequest).getRequestURI()).endsWith(filename)) {
			// we have /field-name/image.png
			int pathEnd = remainingPath.lastIndexOf("/");
			// we now have /field-name

			remainingPath = remainingPath.substring(0, pathEnd);
			// The binary URI is only set when the request ends with the expected file name.
			pRequest.setAttribute("com.drasatia.context.binary.uri", link.getHref());
		}

		// Skips the slash and the field name. For field "image" and path "/image/my-title" with a
		// matching URI, the trimmed "/image" leaves "", which dispatches. An unmatched
		// "/image/other" leaves "/other", which BinaryDispatchProcessor answers with 404.
		pRequest.setAttribute("com.drasatia.context.path", remainingPath.substring(fieldName.length() + 1));
		pRequest.setAttribute("com.drasatia.context.binary.filename", link.getTitle());
        pRequest.setAttribute("com.drasatia.context.binary.field", fieldName);

		return true;
	}
}
