/*
 * Looks up the section whose id is in the section id request attribute and sends 404 when no such
 * section exists. Otherwise it stores the section in request scope and pushes it under section. It
 * also sets the docRoot attribute to a relative path made of one ../ per level between the section
 * and its topmost ancestor.
 */
package com.drasatia.presentation.servlet;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.Section;

public class PresentationSectionProcessor extends
        AbstractPresentationProcessor {
    public PresentationSectionProcessor() {}

    public boolean doBefore(ServletContext pContext,
            ServletRequest pServletRequest, ServletResponse pServletResponse)
            throws ServletException, IOException {

        final Integer sectionId = (Integer) pServletRequest
                .getAttribute("com.drasatia.context.section.id");
        // Without a section id there is nothing to resolve, so the request continues with no
        // section or docRoot set.
        if (sectionId != null) {
            final Section section = mAPIResolver.getSection(sectionId);
            if (section == null) {
                if (mLogger.isInfoEnabled()) {
                    mLogger.info("Section not found: " + sectionId);
                }
                ((HttpServletResponse) pServletResponse)
                        .sendError(HttpServletResponse.SC_NOT_FOUND);
                return false;
            } else {
                setDefaultSection(pServletRequest, section);
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Set default section to request scope: "
                            + section.getId());
                }
            }
        }

        return true;
    }

    protected final void setDefaultSection(ServletRequest pServletRequest,
            Section pSection) {
        pServletRequest.setAttribute("com.drasatia.context.section", pSection);
        pushAttribute(pServletRequest, "section", pSection);
        
        setDocRoot(pServletRequest, pSection);
    }
    
    /**
     * Walks up through getParent until it reaches a section with no parent, appending ../ at each
     * step. For example, a section whose parent's parent is the top gives ../../, and a top-level
     * section gives the empty string.
     */
    private void setDocRoot(ServletRequest pServletRequest,
            Section pSection) {
        final StringBuilder sb = new StringBuilder();
    	while (pSection.getParent() != null) {
    	    sb.append("../");
    	    pSection = pSection.getParent();
    	}
    	
    	pServletRequest.setAttribute("docRoot", sb.toString());
    }
}
