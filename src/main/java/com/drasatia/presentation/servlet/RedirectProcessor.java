package com.drasatia.presentation.servlet;

import com.drasatia.common.util.URIUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Convienience processor with method to encode and send
 * redirect headers
 *
 */
public abstract class RedirectProcessor extends GenericProcessor
{
    /**
     * Encode redirect url, set it as the Location header and send a 301 status
     */
    protected void sendPermanentRedirect(final HttpServletResponse pResponse,
                                         final String pRedirectURL) throws IOException
    {
        // The whole URL is encoded before it becomes the Location header. sendError commits the
        // response with status 301, so nothing may be written afterwards.
        final String redirectURL = URIUtil.encode(pRedirectURL);
        pResponse.setHeader("Location", redirectURL);
        pResponse.sendError(HttpServletResponse.SC_MOVED_PERMANENTLY);
    }
}
