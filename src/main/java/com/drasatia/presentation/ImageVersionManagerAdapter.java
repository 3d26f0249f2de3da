package com.drasatia.presentation;

import java.util.Arrays;
import java.util.List;

import neo.xredsys.content.multimedia.ImageVersionDef;
import neo.xredsys.content.multimedia.ImageVersionManager;

import org.apache.commons.lang.Validate;

/**
 * Adapts Escenics {@link ImageVersionManager} interface.
 */
public class ImageVersionManagerAdapter {
  /**
   * Null only when built through the protected constructor.
   */
  private final ImageVersionManager mImageVersionManager;

  /**
   * Create the adapter
   * @param pImageVersionManager The image version manager to use
   */
  public ImageVersionManagerAdapter(ImageVersionManager pImageVersionManager) {
    Validate.notNull(pImageVersionManager, "ImageVersionManager may not be null");
    mImageVersionManager = pImageVersionManager;
  }

  /**
   * Leaves the manager null, so the lookup methods throw NullPointerException unless a subclass
   * overrides them.
   */
  protected ImageVersionManagerAdapter() {
    mImageVersionManager = null;
  }

  /**
   * Get image version definitions
   * @param pPublicationId ID of the publication to lookup version definitions in
   * @return All image version definitions for the publication
   */
  public List<ImageVersionDef> getImageVersionDefinitions(int pPublicationId) {
    // Arrays.asList gives a fixed-size list backed by the returned array; add or remove throws
    // UnsupportedOperationException.
    return Arrays.asList(mImageVersionManager.getImageVersionDefs(pPublicationId, true));
  }
  
  /**
   * Get the original image version definition
   * @param pPublicationId Publication ID to lookup version definition in
   * @return The original version definition for the publication
   */
  public ImageVersionDef getOriginalVersionDefinition(int pPublicationId) {
    // Returns null when no definition in the publication carries the original's ID.
    return getImageVersionDefinition(mImageVersionManager.getOriginal(pPublicationId), pPublicationId);
  }

  /**
   * Get image version definition for a version ID
   * @param pVersionId ID of image version
   * @param pPublicationId ID of publication to search in
   * @return An ImageVersionDef for the version ID, or null if there is none
   */
  public ImageVersionDef getImageVersionDefinition(String pVersionId, int pPublicationId) {
    List<ImageVersionDef> versionDefs = getImageVersionDefinitions(pPublicationId);
    
    // Linear scan where the first matching ID wins. A null pVersionId matches nothing and yields
    // null.
    for (ImageVersionDef versionDef : versionDefs) {
      if (versionDef.getId().equals(pVersionId))
        return versionDef;
    }
    
    return null;
  }

  /**
   * Get underlying Drasatia image version manager
   * @return The underlying Drasatia image version manager
   */
  public ImageVersionManager getImageVersionManager() {
    return mImageVersionManager;
  }
}
