package com.drasatia.presentation.servlet;

import com.drasatia.presentation.ImageVersionManagerAdapter;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import neo.xredsys.api.Publication;
import neo.xredsys.content.multimedia.ImageVersionDef;
import neo.xredsys.content.multimedia.ImageVersionManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The class determines the Image Version from the URI.
 */
public class ImageVersionProcessor extends GenericProcessor {

    protected final Logger mLogger = Logger.getLogger(getClass());
    /**
     * Only set through setImageVersionManager. doStartService refuses to start while it is null,
     * so doBefore can rely on it.
     */
    ImageVersionManagerAdapter mVersionManagerAdapter;

    /**
     * Set image version manager, used to resolve image versions requested.
     * 
     * @param pImageVersionManager a image version manager
     */
    public void setImageVersionManager(ImageVersionManager pImageVersionManager) {
        mVersionManagerAdapter = new ImageVersionManagerAdapter(pImageVersionManager);
    }

    /**
     * @return the current image version manager
     */
    public ImageVersionManager getImageVersionManager() {
        return mVersionManagerAdapter.getImageVersionManager();
    }

    public void doStartService() throws Exception {
        if (mVersionManagerAdapter == null) {
            throw new IllegalStateException("Image Version Manager may not be null");
        }
    }

    @Override
    public boolean doBefore(ServletContext pContext, ServletRequest pRequest, ServletResponse pResponse) throws ServletException, IOException {
        // Without a filename or publication the request is not for a binary. Returning true lets
        // the chain continue with the request unchanged.
        String filename = (String) pRequest.getAttribute("com.drasatia.context.binary.filename");
        Publication publication = (Publication) pRequest.getAttribute("com.drasatia.context.publication");
        
        if (filename == null || publication == null) {
            // We're not in binary context, so we're no longer interested...
            return true;
        }

        String remainingPath = (String) pRequest.getAttribute("com.drasatia.context.path");
        // The leading slash is stripped so the first path component is the version name.
        if (!StringUtils.isBlank(remainingPath) && remainingPath.charAt(0) == '/') {
            remainingPath = remainingPath.substring(1); // Remove leading slash, if it exists
        }
        
        if (!StringUtils.isBlank(remainingPath)) {
            // Find the end of the first path component
            int end = findPathComponentEnd(remainingPath);

            // A negative end means no component was found, and the request is left unchanged.
            if (end >= 0) {
                // Get version ID
                String version = remainingPath.substring(0, end);
                // The version is the text before end; the path keeps everything from end on.
                String path = remainingPath.substring(end);

                if (mLogger.isDebugEnabled()) {
                    mLogger.debug(String.format("version: %s, remaining path: %s", version, path));
                }

                ImageVersionDef imageVersionDef = mVersionManagerAdapter.getImageVersionDefinition(version, publication.getId());
                // The attributes are rewritten only for a version known to this publication;
                // otherwise the component stays in the path. ImageVersionFilter reads the
                // imageVersion attribute.
                if (imageVersionDef != null) {
                    // Set version id as attribute for downstream processors
                    pRequest.setAttribute("com.drasatia.context.imageVersion", version);
                    // Set path without version for downstream processors
                    pRequest.setAttribute("com.drasatia.context.path", path);
                }
            }
        }
        
        return true;
    }

    private int findPathComponentEnd(String pRemainingPath) {
        return ProcessorUtil.findComponentEnd(pRemainingPath, 0);
    }

}
