package com.drasatia.servlet;

import javax.servlet.ServletContext;

import neo.nursery.BusException;
import neo.nursery.GlobalBus;

/**
 * The application's component bus, read from a folder of the webapp. RequestBusBootstrapper
 * creates it at context start and keeps it in the servlet context.
 */
public class ApplicationBus extends GlobalBus {

    static final String ATTRIBUTE = ApplicationBus.class.getName();

    public ApplicationBus(ServletContext pContext, String pConfigurationRoot) throws BusException {
        super(pContext, pConfigurationRoot);
    }

    /**
     * @return the bus of the application, or null before the context has started
     */
    public static ApplicationBus getApplicationBus(ServletContext pContext) {
        return (ApplicationBus) pContext.getAttribute(ATTRIBUTE);
    }
}
