/*
 * Forwards requests whose context path is blank, meaning content to be rendered with a template,
 * to a JSP. The JSP is the configured page unless a filter put an override in a request attribute.
 * Forwarding needs either a preview request or a published section or article context, and an
 * agreement that has not been denied; without either of the first two the response is a 404. The
 * value NONE suppresses forwarding. doBefore returns false whenever it took the request, so later
 * processors do not run.
 */
package com.drasatia.presentation.servlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class TemplateDispatchProcessor
    extends GenericProcessor
{
    /**
     * The JSP path to forward to; doStartService requires it to be non-blank.
     */
    private String mPage;

    /**
     * @return Returns the page to forward to
     */
    public String getPage ()
    {
        return mPage;
    }

    /**
     * @param pPage The page to forward to
     */
    public void setPage (final String pPage)
    {
        mPage = pPage;
    }

    /**
     * Checks at startup that a page is configured, so a missing setting fails fast rather than at
     * the first request.
     */
    public void doStartService () throws IllegalStateException
    {
        if (StringUtils.isBlank(mPage))
            throw new IllegalStateException("forward not defined for TemplateDispatchProcessor. It should name a JSP file which should receive section and article views.");
        else if (mLogger.isInfoEnabled ())
            mLogger.info("Started template dispatch filter. Forwarding to " + mPage);
    }

    public boolean doBefore (final ServletContext pContext,
                             final ServletRequest pServletRequest,
                             final ServletResponse pServletResponse)
        throws IOException,
               ServletException
    {
        // Only set true for template-rendered content, so any request with a remaining path passes
        // on to the next processor.
        boolean handled = false;

        if (isTemplateRenderedContent (pServletRequest))
        {
            handled = true;

            // A preview request skips the published check, so preview content can be shown without
            // a pool or article attribute.
            if (isPreview (pServletRequest) ||
                isPublished (pServletRequest))
            {
                if (agreementIsAccepted (pServletRequest))
                {
                    // Filters may provide an override on the forward value.
                    String page = (String)
                                pServletRequest.getAttribute ("com.drasatia.context.forward");

                    // A blank override, including an absent attribute, falls back to the
                    // configured page.
                    if (StringUtils.isBlank(page))
                        page = mPage;
                    else
                    {
                        if (mLogger.isDebugEnabled ())
                            mLogger.debug ("Filters overrided forward");
                    }

                    // NONE resets handled to false, so the chain continues and later processors
                    // can answer the request.
                    if ("NONE".equals(page))
                    {
                        if (mLogger.isDebugEnabled ())
                            mLogger.debug ("Not forwarding as requested (" + page + ")");
                        handled = false;
                    }
                    else
                    {
                        final String queryString = (String)
                                    pServletRequest.getAttribute ("com.drasatia.context.queryString");

                        if (! StringUtils.isBlank(queryString))
                        {
                            if (mLogger.isDebugEnabled ())
                                mLogger.debug ("Appending query string to forward path: " + queryString);

                            // A page /template.jsp with query string a=1 becomes
                            // /template.jsp?a=1.
                            page += "?" + queryString;
                        }

                        if (mLogger.isDebugEnabled ())
                            mLogger.debug ("Forwarding to " + page);
                        
                        final RequestDispatcher dispatcher =
                                    pServletRequest.getRequestDispatcher (page);

                        // The forward writes the response, which is why handled stays true and the
                        // chain stops after it.
                        dispatcher.forward (pServletRequest,
                                            pServletResponse);
                    }
                }
                else
                {
                    // When access is denied nothing is written here, yet handled stays true, so
                    // the chain still stops.
                    if (mLogger.isDebugEnabled ())
                        mLogger.debug ("Agreement not accepted. Access denied");
                }
            }
            else
            {
                // Error set. Exit.
                //
                ((HttpServletResponse) pServletResponse).sendError (HttpServletResponse.SC_NOT_FOUND);
            }
        }

        // When handled, tell the next processor in the filter list NOT
        // to continue.
        //
        return ! handled;
    }

    /**
     * An empty "path" attribute means the content is to be rendered by the
     * template.
     */
    private boolean isTemplateRenderedContent (final ServletRequest pServletRequest)
    {
        // A null or whitespace-only path counts as template-rendered, such as the "" left for a
        // section's own page.
        return StringUtils.isBlank ((String)
                pServletRequest.getAttribute ("com.drasatia.context.path"));
    }

    private boolean isPreview (final ServletRequest pServletRequest)
    {
        // Only the Boolean TRUE object counts; a string "true" or a missing attribute does not
        // mark a preview.
        return Boolean.TRUE.equals (pServletRequest.getAttribute
                    ("com.drasatia.context.isPreview"));
    }

    private boolean agreementIsAccepted (final ServletRequest pServletRequest)
    {
        // Access counts as accepted unless the attribute is exactly Boolean TRUE, so an absent
        // attribute allows access.
        return ! Boolean.TRUE.equals (pServletRequest.getAttribute ("com.drasatia.agreement.accessDenied"));
    }

    private boolean isPublished (final ServletRequest pServletRequest)
    {
        // Needs a section attribute plus either a section context with a pool or an article
        // context with an article; any other context value counts as not published.
        return
                (
                    pServletRequest.getAttribute ("com.drasatia.context.section") != null &&
                    (
                        (
                            "sec".equals (pServletRequest.getAttribute ("com.drasatia.context")) &&
                            pServletRequest.getAttribute ("com.drasatia.context.pool") != null
                        ) ||
                        (
                            "art".equals (pServletRequest.getAttribute ("com.drasatia.context")) &&
                            pServletRequest.getAttribute ("com.drasatia.context.article") != null
                        )
                    )
                );    
    }
}
