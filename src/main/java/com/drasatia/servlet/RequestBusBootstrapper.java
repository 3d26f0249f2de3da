package com.drasatia.servlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import neo.nursery.BusException;
import neo.nursery.GlobalBus;

import org.apache.log4j.Logger;

/**
 * Sets up the component buses. At context start: the global bus and the application bus read from
 * getApplicationBusConfigurationRoot(), whose components are all started. For each request: binds
 * the request to ThreadLocalServletRequest and starts the request-scoped components; at the end
 * stops them and unbinds the request.
 */
public class RequestBusBootstrapper implements ServletContextListener, ServletRequestListener {

    private final Logger mLogger = Logger.getLogger(RequestBusBootstrapper.class);

    private ApplicationBus mApplicationBus;

    public void contextInitialized(ServletContextEvent pEvent) {
        ServletContext context = pEvent.getServletContext();
        String root = getApplicationBusConfigurationRoot();
        if (root == null) {
            mLogger.error("No application bus configuration root: running without application bus");
            return;
        }
        try {
            mApplicationBus = new ApplicationBus(context, root);
        } catch (BusException e) {
            mLogger.error("Could not create ApplicationBus", e);
            return;
        }
        context.setAttribute(ApplicationBus.ATTRIBUTE, mApplicationBus);
        mApplicationBus.start();
    }

    public void contextDestroyed(ServletContextEvent pEvent) {
        if (mApplicationBus != null) {
            mApplicationBus.stop();
            pEvent.getServletContext().removeAttribute(ApplicationBus.ATTRIBUTE);
            mApplicationBus = null;
        }
        GlobalBus.stopGlobalBus();
    }

    public void requestInitialized(ServletRequestEvent pEvent) {
        ThreadLocalServletRequest.setServletRequest(pEvent.getServletRequest());
        if (mApplicationBus != null) {
            mApplicationBus.startRequest();
        }
    }

    public void requestDestroyed(ServletRequestEvent pEvent) {
        try {
            if (mApplicationBus != null) {
                mApplicationBus.stopRequest();
            }
        } finally {
            ThreadLocalServletRequest.setServletRequest(null);
        }
    }

    /**
     * The webapp folder holding the application bus's components; "/WEB-INF/config" here.
     * Subclasses may answer null when the root cannot be found: no application bus is made then.
     */
    protected String getApplicationBusConfigurationRoot() {
        return "/WEB-INF/config";
    }
}
