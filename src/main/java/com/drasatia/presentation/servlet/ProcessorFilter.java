package com.drasatia.presentation.servlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import com.drasatia.servlet.ApplicationBus;

import neo.nursery.BusException;

/**
 * Runs the processors named by the init parameter "processors" (application bus paths, comma
 * separated) in that order for each request, and stops at the first that returns false.
 * Otherwise the request goes on down the filter chain.
 */
public class ProcessorFilter implements Filter
{
    private ServletContext mContext;
    private final List<GenericProcessor> mProcessors = new ArrayList<GenericProcessor> ();

    public void init (final FilterConfig pConfig) throws ServletException
    {
        mContext = pConfig.getServletContext ();
        for (String path : pConfig.getInitParameter ("processors").split ("[,\\s]+"))
        {
            if (!path.isEmpty ())
            {
                try
                {
                    mProcessors.add ((GenericProcessor) ApplicationBus.getApplicationBus (mContext).lookup (path));
                }
                catch (BusException e)
                {
                    throw new ServletException ("Processor " + path + " could not be started", e);
                }
            }
        }
    }

    public void doFilter (final ServletRequest pRequest, final ServletResponse pResponse,
                          final FilterChain pChain)
        throws IOException,
               ServletException
    {
        for (GenericProcessor processor : mProcessors)
        {
            if (!processor.doBefore (mContext, pRequest, pResponse))
            {
                return;
            }
        }
        pChain.doFilter (pRequest, pResponse);
    }

    public void destroy ()
    {
    }
}
