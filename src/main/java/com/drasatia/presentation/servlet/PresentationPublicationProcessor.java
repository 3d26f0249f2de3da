/*
 * Resolves the publication named by the publication name request attribute and stores it in
 * request scope. It also pushes the publication under publication and apipublication, and pushes a
 * SectionTree built from it. A blank name or an unknown publication is only logged, and the
 * request always continues.
 */
package com.drasatia.presentation.servlet;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.Publication;
import neo.xredsys.api.util.SectionTree;

import org.apache.commons.lang.StringUtils;

public class PresentationPublicationProcessor extends
        AbstractPresentationProcessor {
    
    public PresentationPublicationProcessor() {}

    public boolean doBefore(ServletContext pContext, ServletRequest pServletRequest, ServletResponse pResponse)
        throws ServletException, IOException {

        final String publicationName = (String) pServletRequest.getAttribute("com.drasatia.publication.name");
        // When the name is blank or matches no publication, nothing is stored. The publication
        // attribute then stays null for later steps, and PresentationProcessor passes such a
        // request through unchanged.
        if (StringUtils.isNotBlank(publicationName)) {
            try {
                setDefaultPublication(pServletRequest, mAPIResolver.getPublication(publicationName));
            } catch (NoSuchObjectException e) {
              mLogger.error(
                  "The publication named " + publicationName + 
                  " did not exist.  You can override the publication " +
                  "name in WEB-INF/localconfig/defaults.properties.");
            }
        } else {
          mLogger.error(
              "No publication defined for web application. " +
              "Please set a publication name in " +
              "WEB-INF/localconfig/defaults.properties.");
        }

        return true;
    }

    protected final void setDefaultPublication(ServletRequest pServletRequest, Publication pPublication) {
        pServletRequest.setAttribute("com.drasatia.context.publication", pPublication);
        pushAttribute(pServletRequest, "publication", pPublication);
        pushAttribute(pServletRequest, "apipublication", pPublication);
        // A new SectionTree is built from the publication on every request that reaches this
        // point.
        pushAttribute(pServletRequest, "apisectiontree", new SectionTree(pPublication));
    }
}
