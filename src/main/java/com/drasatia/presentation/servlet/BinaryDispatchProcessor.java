package com.drasatia.presentation.servlet;

import com.drasatia.presentation.ImageVersionManagerAdapter;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.content.multimedia.ImageVersionManager;
import neo.xredsys.presentation.PresentationArticle;

import org.apache.commons.lang.StringUtils;

/**
 * The intention of this processor is to handle binary fields. This processor checks if the
 * binary file name attribute has been set. If the remaining path is empty, the request is forwarded
 * to the binary servlet, otherwise a 404 is returned.
 */
public class BinaryDispatchProcessor extends GenericProcessor {
	private String mBinaryServletName;
	private static final String SLASH = "/";
	private ImageVersionManagerAdapter mImageVersionManagerAdapter;

  public void setBinaryServletName(String pBinaryServletName) {
    mBinaryServletName = pBinaryServletName;
  }
  
  /**
   * The image version manager
   * @param pImageVersionManager The image version manager
   */
  public void setImageVersionManager(ImageVersionManager pImageVersionManager) {
    // The adapter rejects a null manager, so this setter throws for null.
    mImageVersionManagerAdapter = new ImageVersionManagerAdapter(pImageVersionManager);
  }

	/**
	 * The doBefore looks for the binary file name in the request. If found and no path remains, it
	 * forwards to the defined binary servlet; if a path remains, it sends a 404.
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

		String binaryFilename = (String) pRequest.getAttribute("com.drasatia.context.binary.filename");

		// This attribute is set by BinaryFieldProcessor, so this processor only acts when it runs
		// after that one.
		if (binaryFilename != null) {

			// A blank path means the URL ended at the binary. Anything left over is not a known
			// resource and gets a 404.
			if (StringUtils.isBlank((String) pRequest.getAttribute("com.drasatia.context.path"))) {
			  if (mLogger.isDebugEnabled())
			    mLogger.debug("Binary file name found: " + binaryFilename);
        // getNamedDispatcher returns null for an unknown name, so mBinaryServletName must name a
        // registered servlet.
        pContext.getNamedDispatcher(mBinaryServletName).forward(pRequest, pResponse);
		  }
			else {
				mLogger.debug("No binary file name. Returning 404. Remaining path: " + pRequest.getAttribute("com.drasatia.context.path"));
				((HttpServletResponse) pResponse).sendError(HttpServletResponse.SC_NOT_FOUND);
			}
			// The response has been forwarded or an error has been sent, so no later processor may
			// write to it.
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Builds article URL + "/" + field + "/" + extra path. For example "/a/1.ece" with field
	 * "image" and extra "t" gives "/a/1.ece/image/t". URI.create throws IllegalArgumentException
	 * on characters not allowed in a URI.
	 */
	private URI buildCorrectURI(ServletRequest pRequest, String pExtraPath) {
		PresentationArticle article = (PresentationArticle) pRequest.getAttribute("com.drasatia.context.article");
		if (article != null) {
			String articleURI = article.getUrl();

			articleURI += SLASH + pRequest.getAttribute("com.drasatia.context.binary.field") + SLASH;
			if (pExtraPath != null) {
				articleURI += pExtraPath;
			}

			return URI.create(articleURI);
		}
		return null;
	}
}
