package com.drasatia.servlet;

import javax.servlet.ServletRequest;

/**
 * Holds the request the current thread is serving. RequestBusBootstrapper binds it when a request
 * starts and unbinds it when the request ends.
 */
public class ThreadLocalServletRequest {

    private static ThreadLocal<ServletRequest> sServletRequest = new ThreadLocal<ServletRequest>();

    /**
     * @return the request of the current thread, or null if none is bound
     */
    public static ServletRequest getServletRequest() {
        return sServletRequest.get();
    }

    static void setServletRequest(ServletRequest pServletRequest) {
        if (pServletRequest == null) {
            sServletRequest.remove();
        } else {
            sServletRequest.set(pServletRequest);
        }
    }
}
