package com.drasatia.presentation.servlet;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import neo.util.StringUtil;

/**
 * This processor determines the name of the publication associated with the currently running web
 * application.  A name already present in the request is kept.  Otherwise the configured
 * "publication-name" value is used, and failing that the name is derived from the servlet
 * context path or the servlet context name.
 * <p>
 *
 * The processor also determines the context path (or "remaining path"), which is used by all
 * other elements of the presentation layer.  The context path is determined by, in this
 * order of precedence:
 *
 * 1. The existing value of com.drasatia.context.path (set by a regular servlet filter).
 * 2. The combined value of request.getServletPath() and request.getPathInfo().
 *
 * In any case, the value of com.drasatia.context.path will be set to the context path.
 */
public class PublicationResolverProcessor  extends GenericProcessor
{
    private String mPublicationName;

    /**
     * @return Returns the publicationName.
     */
    public String getPublicationName ()
    {
        return mPublicationName;
    }

    /**
     * @param pPublicationName The publicationName to set.
     */
    public void setPublicationName (final String pPublicationName)
    {
        mPublicationName = pPublicationName;
    }

    public boolean doBefore (final ServletContext pContext,
                             final ServletRequest pServletRequest,
                             final ServletResponse pServletResponse)
        throws IOException,
               ServletException
    {
        final HttpServletRequest request = (HttpServletRequest) pServletRequest;

        String name = null;

        // An earlier value wins only if it is a non-empty String. Any other type, or an empty
        // string, falls through to the configured name.
        if (request.getAttribute ("com.drasatia.publication.name") instanceof String &&
            !StringUtil.isEmpty ((String) request.getAttribute ("com.drasatia.publication.name")))
        {
            name = (String) request.getAttribute ("com.drasatia.publication.name");

            if (mLogger.isDebugEnabled ())
            {
                mLogger.debug ("Publication already set to " + name);
            }
        }

        if (name == null && !StringUtil.isEmpty (getPublicationName ()))
        {
            name = getPublicationName ();

            if (mLogger.isDebugEnabled ())
            {
                mLogger.debug ("Publication set to " + name + " by configured value");
            }
        }

        // The root web application, with a context path of "" or "/", gives no name here. A path
        // of "/news" gives "news".
        if (name == null &&
            !StringUtil.isEmpty (request.getContextPath ()) &&
            !request.getContextPath ().equals ("/"))
        {
            name = request.getContextPath ();

            // Only one leading slash is removed, so "/a/b" becomes "a/b".
            if (name.charAt (0) == '/')
            {
                name = name.substring (1);
            }

            if (mLogger.isDebugEnabled ())
            {
                mLogger.debug ("Publication set to " + name + " from context path");
            }
        }

        // The servlet context name is tried only when the context path gave nothing. It gets the
        // same "/" check and leading-slash handling.
        if (name == null &&
            !StringUtil.isEmpty (pContext.getServletContextName ()) &&
            !pContext.getServletContextName ().equals ("/"))
        {
            name = pContext.getServletContextName ();

            if (name.charAt (0) == '/')
            {
                name = name.substring (1);
            }

            if (mLogger.isDebugEnabled ())
            {
                mLogger.debug ("Publication set to " + name + " from context name");
            }
        }

        // When no name is found the attribute is not written, so any earlier value, such as an
        // empty string, stays in place.
        if (name == null)
        {
            mLogger.error ("The publication name could not be detected.  The " +
                           "configured value was not set, and the context path was empty");
        }
        else
        {
            request.setAttribute ("com.drasatia.publication.name", name);
        }

        String path = null;

        // Any non-null value is kept as it is. A value that is not a String fails the cast.
        if (request.getAttribute ("com.drasatia.context.path") != null)
        {
            path = (String) request.getAttribute ("com.drasatia.context.path");

            if (mLogger.isDebugEnabled ())
            {
                mLogger.debug ("Path already set to " + path);
            }
        }

        if (path == null)
        {
            // A null servlet path counts as empty. For example, servlet path "/news" with path
            // info "/a/b" gives "/news/a/b".
            path = request.getServletPath ();
            if (path == null)
            {
                path = "";
            }

            final String pathInfo = request.getPathInfo ();

            if (pathInfo != null)
            {
                path = path + request.getPathInfo ();
            }

            if (mLogger.isDebugEnabled ())
            {
                mLogger.debug ("Path set to " + path +
                               " from servlet path " +
                               request.getServletPath () +
                               " and path info " +
                               request.getPathInfo ());
            }
        }

        // The path is always written back, even when it was already set, so later processors can
        // rely on this attribute.
        request.setAttribute ("com.drasatia.context.path", path);

        // This always returns true, so it never stops the processor chain.
        return true;
    }
}
