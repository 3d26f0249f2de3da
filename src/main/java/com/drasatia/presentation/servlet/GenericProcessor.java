package com.drasatia.presentation.servlet;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Logger;

/**
 * Base of the processors that {@link ProcessorFilter} runs in their configured order for each
 * request. They talk to each other only through request attributes.
 */
public class GenericProcessor
{
    protected final Logger mLogger = Logger.getLogger (getClass ());

    /**
     * @return true when the next processor should run, false when this one has committed the
     *         response and the chain stops.
     */
    public boolean doBefore (final ServletContext pContext,
                             final ServletRequest pServletRequest,
                             final ServletResponse pServletResponse)
        throws IOException,
               ServletException
    {
        return true;
    }

    /**
     * Puts a value on the request under a short name for the templates.
     */
    protected void pushAttribute (final ServletRequest pRequest, final String pName, final Object pValue)
    {
        pRequest.setAttribute (pName, pValue);
    }
}
