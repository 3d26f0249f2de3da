/*
 * Finds the section a request belongs to and stores its id with the path left after it. The
 * publication is loaded by the name that an earlier processor put on the request. Navigation
 * starts at the section bound to the Host header, or else at the publication root. A section
 * marked as a redirect, or a path that ends exactly at a section without a trailing slash, is
 * answered with a 301 and the chain stops. Otherwise a leading slash is removed from the remaining
 * path and, when a section was found, the context attributes are set before the chain continues.
 */
package com.drasatia.presentation.servlet;

import com.drasatia.servlet.APIResolver;
import com.drasatia.servlet.SectionWrapper;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.StringUtil;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

/**
 * This processor uses the APIResolver to resolve the request path to a section
 * of the current publication, starting in the section matching the host name
 * or else in the root section of the publication.<br/>
 * Section redirects and requests lacking a trailing slash are answered with a
 * permanent redirect.<br/>
 * If no publication can be found this processor simply falls through to allow
 * later processors to resolve target content.
 * <p>
 *
 * When a section is found, the section context, section id and remaining path
 * are stored as request attributes.
 */
public class SectionResolverProcessor extends RedirectProcessor
{
    /**
     * Required; doStartService refuses to start without it, and doBefore uses it without further
     * checks.
     */
    private APIResolver mAPIResolver;

    /**
     * @return Returns the APIResolver.
     */
    public APIResolver getAPIResolver ()
    {
        return mAPIResolver;
    }

    /**
     * @param pAPIResolver The APIResolver to set.
     */
    public void setAPIResolver (final APIResolver pAPIResolver)
    {
        mAPIResolver = pAPIResolver;
    }

    /**
     * Fails at startup rather than on the first request when the resolver was never configured.
     */
    public void doStartService ()
    {
        if (mAPIResolver == null)
        {
            throw new IllegalStateException (
                    "No APIResolver defined for presentation processor.");
        }
    }

    public boolean doBefore (final ServletContext pContext,
                             final ServletRequest pServletRequest,
                             final ServletResponse pServletResponse)
    throws IOException,
           ServletException
    {
        final String publicationName =
              (String) pServletRequest.getAttribute ("com.drasatia.publication.name");

        // A missing name lets the request fall through to later processors instead of failing it.
        if (publicationName == null)
        {
            mLogger.error ("No publication defined for web application. Please set a publication name in WEB-INF/localconfig/defaults.properties, usually \"publication-name=something\"");
            return true;
        }

        final HttpServletRequest request = (HttpServletRequest) pServletRequest;
        final Publication publication;

        // An unknown publication and any other lookup failure both log an error and let the chain
        // continue, with distinct messages.
        try
        {
            publication =
                  mAPIResolver.getPublication (publicationName);
        }
        catch (final NoSuchObjectException e)
        {
            mLogger.error ("The publication named "+ publicationName +
            		       " did not exist.  You can " +
                           "override the publication name in WEB-INF/localconfig/defaults.properties, " +
                           "usually \"publication-name=something\"");

            return true;
        }
        catch (final Exception e)
        {
            mLogger.error ("It was not possible to retrieve publication "+ publicationName +
                           ".  " +
                           "Falling through to allow standard JSPs to execute.");
            return true;
        }

        // The Host header is passed to the resolver as received, including any port it carries.
        final String host = request.getHeader ("Host");

        String path =
               (String) request.getAttribute ("com.drasatia.context.path");

        if (mLogger.isDebugEnabled ())
        {
            mLogger.debug ("Servicing page request in publication " + publicationName + ".");
            mLogger.debug ("Host name: '" + host + "'");
            mLogger.debug ("Path: '" + path + "'");
            mLogger.debug ("Publication: '" + publication + "'");
        }

        Section root = null;

        if (!StringUtil.isEmpty (host))
        {
            root =
                mAPIResolver.getSectionForHostName (publication, host);

            if (mLogger.isDebugEnabled ())
            {
                mLogger.debug ("Looking for section based on host name returned '" +
                               root + "'");
            }
        }

        // Reached when there is no Host header or no section is bound to that host name.
        if (root == null)
        {
            root =
                mAPIResolver.getRootSectionForPublication (publication);
            mLogger.debug ("Starting with root section of publication");
        }

        Integer sectionId = null;

        // When there is no root section, sectionId stays null and the path keeps its incoming
        // value.
        if (root != null)
        {
            final SectionWrapper sectionWrapper =
                mAPIResolver.navigateSectionForPath (root, path);
            if (sectionWrapper != null)
            {
                sectionId = sectionWrapper.getSectionId ();
                // From here on the path is what the resolver left unmatched, not the original
                // context path.
                path = sectionWrapper.getRemainingPath();
                if(sectionWrapper.isRedirect ())
                {
                    final Section section = getAPIResolver ().getSection (sectionWrapper.getSectionId ());
                    final HttpServletResponse response = (HttpServletResponse) pServletResponse;
                    // The leading slash of the remaining path is dropped before it is appended to
                    // the section URL, so a remaining path /a gives the section URL followed by a.
                    String url = section.getUrl () + (path.startsWith ("/") ? path.substring (1) : path);
                    if (mLogger.isDebugEnabled ())
                    {
                        mLogger.debug ("Redirect from " + request.getRequestURL ()
                                        + " to " + url);
                    }
                    sendPermanentRedirect(response, url);
                    // Returning false stops the rest of the processor chain because the response
                    // has already been sent.
                    return false;
                }
            }

            if (mLogger.isDebugEnabled ())
            {
                mLogger.debug ("Found target section '" +
                               (sectionId == null ? "null" : String
                                                             .valueOf (sectionId)) +
                               "' Remaining path is '" + path + "'");
            }
        }

        // An empty remaining path means the request named a section without the trailing slash.
        if (path.equals (""))
        {
            final HttpServletResponse response = (HttpServletResponse) pServletResponse;
            // First do a trailing slash redirect.
            //

            String port = "";

            // Only a port other than the scheme's default is written into the URL, so https on
            // 8443 gives ":8443" and http on 80 gives "".
            if (request.getScheme ().equals ("https") &&
                request.getServerPort () != 443)
            {
                port = ":" + request.getServerPort ();
            }

            if (request.getScheme ().equals ("http") &&
                request.getServerPort () != 80)
            {
                port = ":" + request.getServerPort ();
            }

            // The redirect URL is built from the request's own servlet path and path info, not
            // from the com.drasatia.context.path attribute.
            String originalPath = request.getServletPath ();
            if (originalPath == null)
            {
                originalPath = "";
            }

            final String pathInfo = request.getPathInfo ();

            if (pathInfo != null)
            {
                originalPath = originalPath + request.getPathInfo ();
            }

            final String redirectUrl = request.getScheme () + "://" +
            request.getServerName () +
            port +
            request.getContextPath () +
            originalPath + "/";

            mLogger
                    .info ("Section request didn't end with a slash.  Redirecting to '" +
                           redirectUrl + "'");
            sendPermanentRedirect(response, redirectUrl);
            return false;
        }

        // A request for index.jsp in a section is handled the same as the section itself.
        if (path.equals ("/index.jsp"))
        {
            mLogger.debug ("Removing trailing 'index.jsp' from remaining path");
            path = "/";
        }

        // Removing the leading slash turns the section's own page "/" into "", which later
        // processors read as content to render with the template.
        if (path.length () > 0 && path.charAt (0) == '/')
        {
            path = path.substring (1);
        }

        // The attributes are only written when a section was found; otherwise the earlier context
        // path stays on the request.
        if (sectionId != null)
        {
            request.setAttribute ("com.drasatia.context", "sec");
            request.setAttribute ("com.drasatia.context.section.id", sectionId);
            request.setAttribute ("com.drasatia.context.path", path);
        }

        return true;
    }
}
