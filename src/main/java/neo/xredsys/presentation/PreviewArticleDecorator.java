package neo.xredsys.presentation;

import com.drasatia.servlet.ThreadLocalServletRequest;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import neo.xredsys.api.IOAPI;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.lang.StringUtils;

/**
 * This decorator will wrap any {@link PresentationArticle} instance with a
 * 'preview' token so that articles are still visible during preview regardless
 * of publish and unpublish dates.
 * 
 */
public class PreviewArticleDecorator extends
		PresentationArticleDecorator {
	public static final String CLASS_VERSION = "$Change: 147005 $ $DateTime: 2013/12/12 13:17:05 $ $Author: author1 $";

	
	/**
	 * Serial / version UID for this class.
	 */
	private static final long serialVersionUID = 5153188712169584359L;

	/**
	 * {@inheritDoc}
	 */
	public PreviewArticleDecorator(final PresentationArticle pPresentationArticle) {
		super(pPresentationArticle);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getRelativeUrl() {
		// Built from getRelativeURI, so the string and URI forms carry the same token.
		return getRelativeURI().toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public URI getRelativeURI() {
		return URI.create(addToken(super.getRelativeURI().toString()));
	}

	/**
	 * Adds the preview token to the URL if we are in preview mode and a
	 * "now" parameter or a "previewAll" parameter set to true is given.
	 * 
	 * @param pUrl
	 *            URL to potentially add the token to.
	 * 
	 * @return URL With token added (or unchanged) as a String
	 */
	String addToken(final String pUrl) {
		HttpServletRequest request = ((HttpServletRequest)ThreadLocalServletRequest.getServletRequest());
		// With no request bound to the thread, the URL is returned unchanged.
		if(request==null){
			return pUrl;
		}
		final StringBuilder builder = new StringBuilder(pUrl);

		final Object preview = request.getAttribute("com.drasatia.context.isPreview");
		// only preview pages
		if (Boolean.TRUE.equals(preview)) {
			final String now = request.getParameter("now");
			final String previewAll = request.getParameter("previewAll");
			if (StringUtils.isNotBlank(now)
					|| StringUtils.equalsIgnoreCase("true", previewAll)) {
				// For example, "/a/1" becomes "/a/1?token=..." and "/a/1?x=2" becomes
				// "/a/1?x=2&token=...".
				if (builder.indexOf("?") == -1) {
					builder.append("?");
				} else {
					builder.append("&");
				}
				builder.append("token=");
				builder.append(IOAPI.getAPI().getObjectLoader().getArticle(getArticleId()).getPreviewToken());
			}
			// add any request specific parameters
			if (StringUtils.isNotBlank(now)) {
				builder.append("&").append(EncodingUtil.formUrlEncode(new NameValuePair[] {new NameValuePair("now", now)}, "UTF-8"));
			}
			if (StringUtils.equalsIgnoreCase("true", previewAll)) {
				builder.append("&previewAll=").append(previewAll);
			}
		}
		return builder.toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getUrl() {
		return addToken(super.getUrl());
	}

	/**
	 * Return the canonical URL for this article
	 */
	@Override
	public String getOwnerUrl() {
		// Home section URL plus the relative URI, so the owner URL also carries the preview token.
		return getOwnerHomeSection().getUrl() + getRelativeURI();
	}
}
