/*
 * Decides, for each request for a stored image binary, whether the image should be reprocessed,
 * and sets up that processing. trigger checks request attributes for the binary URI, mimetype,
 * publication, and either an explicit crop and size or an image version name. It turns them into
 * ImageServletResponse request attributes for size, crop area, subsampling and resample algorithm,
 * and returns false to leave the image untouched. doFilter then receives the decoded image,
 * resolves the same version again, sets the output content type, optionally sharpens the image and
 * sets the output quality. The helpers read the original width, height and mime type from the
 * article's binary field map.
 */
package com.drasatia.presentation.servlet;

import com.drasatia.domain.MIMEType;
import com.twelvemonkeys.image.ImageUtil;
import com.twelvemonkeys.servlet.image.ImageFilter;
import com.twelvemonkeys.servlet.image.ImageServletResponse;
import com.twelvemonkeys.servlet.image.aoi.AreaOfInterestFactory;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import neo.xredsys.api.Publication;
import neo.xredsys.content.multimedia.ImageVersionDef;
import neo.xredsys.content.multimedia.ImageVersionManager;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * Filter that applies image operations on the fly.
 */
public class ImageVersionFilter extends ImageFilter {
    
    /**
     * Percentage on a 0-100 scale; it is divided by 100 before use, so 70 becomes 0.7.
     */
    private static final float DEFAULT_IMAGE_QUALITY = 70.0f;
    protected final Logger mLogger = Logger.getLogger(getClass());

    /**
     * Image resample algorithm (default smooth).
     */
    private int mImageResampleAlgorithm = Image.SCALE_SMOOTH;
    /**
     * Sub sampling used by the reader.
     */
    private double mReadSubsampleFactor = 2.75d;

    /**
     * Map of image format to content-type.
     */
    private Map<String, String> mFormatMimeTypes = new HashMap<String, String>();

    /**
     * Set of content-types with lossy formats.
     */
    private Set<String> mLossyFormatMimeTypes = new HashSet<String>();

    /**
     * Maps version format names to content types. The lossy set decides whether an output quality
     * attribute is set, and it accepts both JPEG spellings that a response content type may carry.
     */
    public ImageVersionFilter() {
        mFormatMimeTypes.put("jpg", "image/jpeg");
        mFormatMimeTypes.put("jpeg", "image/jpeg");
        mFormatMimeTypes.put("gif", "image/gif");
        mFormatMimeTypes.put("png", "image/png");
        
        mLossyFormatMimeTypes.add("image/jpeg");
        mLossyFormatMimeTypes.add("image/jpg");
    }
    
    /**
     * Subsampling factor used by ImageReader.
     * 
     * @param pFactor sub sampling factor
     */
    public void setReadSubsampleFactor(double pFactor) {
        // Values below 1.0 are rejected; 1.0 itself is accepted, and the default is 2.75.
        if (pFactor < 1.0) {
            throw new IllegalArgumentException("Subsampling factor < 1.0: " + pFactor);
        }
        mReadSubsampleFactor = pFactor;
    }

    /**
     * The used image resample algorithm. The defaultValue is {@code smooth}
     * 
     * @param pAlgorithm the name of a supported image resample algorithm
     */
    public void setImageResampleAlgorithm(String pAlgorithm) {
        int algorithm = -1;
        if (pAlgorithm != null) {
            // Matching ignores case, so "SMOOTH" selects Image.SCALE_SMOOTH; null or any other
            // name keeps the -1 marker and is rejected below.
            String value = pAlgorithm.toLowerCase();
            if ("fast".equals(value)) {
                algorithm = Image.SCALE_FAST;
            } else if ("default".equals(value)) {
                algorithm = Image.SCALE_DEFAULT;
            } else if ("smooth".equals(value)) {
                algorithm = Image.SCALE_SMOOTH;
            }
        }
        if (algorithm == -1) {
            throw new IllegalArgumentException("Undefined resample algorithm: " + pAlgorithm);
        }
        mImageResampleAlgorithm = algorithm;
    }

    @SuppressWarnings("unchecked")
    protected boolean trigger(ServletRequest pRequest) {
        // A request that is not HTTP skips every check and reaches the final return true.
        if (pRequest instanceof HttpServletRequest) {
            HttpServletRequest request = (HttpServletRequest) pRequest;
            
            if (pRequest.getAttribute("com.drasatia.context.binary.uri") == null) {
                // We're not in binary context...
                return false;
            }
            
            // If this is absent, or it names a non-image type, the binary is served unfiltered.
            String mimetype = (String) pRequest.getAttribute("com.drasatia.context.binary.mimetype");
            if (null == mimetype || !MIMEType.IMAGE_ALL.includes(MIMEType.valueOf(mimetype))) {
                // No mimetype, or the mimetype is not an image type
                return false;
            }
            
            Publication publication = (Publication) pRequest.getAttribute("com.drasatia.context.publication");
            if (publication == null) {
                mLogger.error("Publication could not be determined from request.");
                return false;
            }
            
            // Set up crop default
            String defaultCrop = publication.getFeature("default.crop");
            // setDefault is a static call, so the choice is not scoped to this request. When the
            // feature is unset or has another value, the plain default is installed again.
            // "rules-of-third" is still accepted as an alias.
            if ("rule-of-thirds".equals(defaultCrop)) {
                // AreaOfInterestFactory.setDefault is static, so it replaces the factory for every
                // request in the process, not only this one.
                AreaOfInterestFactory.setDefault(new PortraitRuleOfThirdsCropFactory());
            } else if ("rules-of-third".equals(defaultCrop)) {
                mLogger.warn("Feature property 'default.crop' is set to deprecated value 'rules-of-third'; please change it to 'rule-of-thirds'");
                AreaOfInterestFactory.setDefault(new PortraitRuleOfThirdsCropFactory());
            } else {
                AreaOfInterestFactory.setDefault(new AreaOfInterestFactory());
            }

            // A crop attribute takes precedence over image versions; the version lookup only runs
            // when it is absent.
            Rectangle crop = (Rectangle) pRequest.getAttribute("com.drasatia.context.representations.crop");
            if (crop != null) {
                Dimension size = (Dimension) pRequest.getAttribute("com.drasatia.context.representations.size");
                // The size counts as uniform when either side is Integer.MAX_VALUE, meaning that
                // side is unbounded. For example, 300 x MAX_VALUE is uniform, so the AOI attribute
                // below is set to null and the crop is not applied.
                final boolean uniform = size.height == Integer.MAX_VALUE || size.width == Integer.MAX_VALUE;

                if (!uniform) { // Only crop if not uniform
                    // See if crop is out of range
                    Dimension original = getOriginalImageDimension(pRequest);
                    // Example: for an original of 800x600, a crop at x=500 with width 400 ends at
                    // 900, which is greater than 800, so AOI_UNIFORM is set. An unknown original
                    // dimension is treated the same way.
                    if (original == null || crop.x < 0 || crop.y < 0 || crop.x + crop.width > original.width || crop.y + crop.height > original.height) {
                        request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.AOI_UNIFORM", Boolean.TRUE);
                    }
                }
                request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.SIZE", size);
                request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.SIZE_UNIFORM", uniform);
                request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.READ_SUBSAMPLING_FACTOR", mReadSubsampleFactor);
                request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.IMAGE_RESAMPLE_ALGORITHM", mImageResampleAlgorithm);
                // The crop rectangle is passed only when the size is not uniform.
                request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.AOI", uniform ? null : crop);
            } else {
                // Find image version definition
                ImageVersionDef version = determineImageVersion(request, publication);
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Version is " + version);
                }

                // If no version is named, or the name is not defined for the publication, the code
                // takes the same branch as an explicit original version.
                if (version == null || version.isOriginal()) {
                    // No version or original: pass through unless the mimetype differs
                    String originalMimetype = getOriginalMimeType(pRequest);
                    // Equal types mean the stored bytes can be served as they are. If the binary
                    // map is missing, getOriginalMimeType returns null and this comparison is
                    // false, so the method returns true and the image is converted.
                    if (mimetype.equals(originalMimetype)) {
                        // Already correct mimetype
                        return false;
                    }
                } else {
                    // The version's maximum width and height form the target box, and SIZE_UNIFORM
                    // is always true on this path.
                    Dimension size = new Dimension(version.getMaxWidth(), version.getMaxHeight());
                    // Read sub sampled
                    request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.SIZE", size);
                    request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.READ_SUBSAMPLING_FACTOR", mReadSubsampleFactor);
                    request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.IMAGE_RESAMPLE_ALGORITHM", mImageResampleAlgorithm);
                    request.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.SIZE_UNIFORM", true);


                    if (mLogger.isDebugEnabled()) {
                        mLogger.debug(String.format("Scaling image with size: %sx%s, sub sampling factor: %s, image resample algorithm: %s", size.width, size.height, mReadSubsampleFactor, mImageResampleAlgorithm));
                    }
                }
            }
        }
        
        return true;
    }

    /**
     * @param pRequest containing the binary value
     * @return the original dimension of the image, or {@code null} if unknown
     */
    @SuppressWarnings("unchecked")
    private Dimension getOriginalImageDimension(final ServletRequest pRequest) {
        /*
         * Converting dimension -object to map.
         */
        final Map<String,Object> mapValue = (Map<String, Object>) getBinaryFieldValue(pRequest);
        if (mapValue == null) {
            return null;
        }
        // Both values must be Integer instances; a missing key or any other number type gives
        // null. In trigger, null forces AOI_UNIFORM.
        final Object width = mapValue.get("width");
        final Object height = mapValue.get("height");
        Dimension originalDimension = null;
        if ((width instanceof Integer) && (height instanceof Integer)) {
            originalDimension =
                    new Dimension((Integer)width,(Integer)height);
        }
        return originalDimension;
    }

    /**
     * Returns the original mime type of the binary.
     * @param pRequest containing the binary value
     * @return the original mime type
     */
    @SuppressWarnings("unchecked")
    private String getOriginalMimeType(final ServletRequest pRequest) {
        final Map<String,Object> mapValue = (Map<String, Object>) getBinaryFieldValue(pRequest);
        if (mapValue == null) {
            return null;
        }
        final Object originalMimetype = mapValue.get("original-mime-type");
        // String.valueOf turns a missing key into the text "null", not a null reference.
        return String.valueOf(originalMimetype);
    }

    /**
     * Follows the chain from the article attribute to the field-name attribute, then to the field
     * and its value. If any link is absent, or the value is not a Map, the result is null.
     */
    private Object getBinaryFieldValue(final ServletRequest pRequest) {
        final PresentationArticle article = (PresentationArticle) pRequest.getAttribute("com.drasatia.context.article");
        if (article == null) {
            return null;
        }
        final String binaryFieldName = (String) pRequest.getAttribute("com.drasatia.context.binary.field");
        if (binaryFieldName == null) {
            return null;
        }
        final PresentationProperty<?> binaryField = (PresentationProperty<?>) article.getFields().get(binaryFieldName);
        if (binaryField == null) {
            return null;
        }
        final Object binaryFieldValue = binaryField.getValue();
        if (!(binaryFieldValue instanceof Map)) {
            return null;
        }
        return binaryFieldValue;
    }

    /**
     * Method that resolves the ImageVersion from request data.
     * 
     * @param pRequest the servlet request
     * @param pPublication the publication for this request
     * 
     * @return the ImageVersionDef or {@code null} if no image version for this
     * request.
     */
    private ImageVersionDef determineImageVersion(final ServletRequest pRequest, final Publication pPublication) {
        final String version = (String) pRequest.getAttribute("com.drasatia.context.imageVersion");
        // The version name comes from the com.drasatia.context.imageVersion request attribute; a
        // blank or absent value means no version.
        if (!StringUtils.isBlank(version)) {
            // The version attribute holds the image version name
            Map<String, ImageVersionDef> imageVersionMap = getImageVersions(pPublication);
            // A name that is not among the publication's definitions also gives null.
            return imageVersionMap.get(version);
  
        }
        
        return null;
    }

    
    /**
     * Maps the image version names of the publication to their definitions.
     * @param pPublication the publication
     * @return map of image version name to definition
     */
    private Map<String, ImageVersionDef> getImageVersions(final Publication pPublication) {
        // A new map is built on every call, and trigger and doFilter each call this once per
        // filtered request. If two definitions share an id, the later one wins.
        Map<String, ImageVersionDef> imageVersionMap = new HashMap<String, ImageVersionDef>();
        ImageVersionDef[] versionDefs = ImageVersionManager.getImageVersionManager().getImageVersionDefs(pPublication.getId(), true);
        
        for (ImageVersionDef versionDef : versionDefs) {
            imageVersionMap.put(versionDef.getId(), versionDef);
        }
        
        return imageVersionMap;
    }

    @SuppressWarnings("unchecked")
    protected RenderedImage doFilter(BufferedImage pImage, ServletRequest pRequest, ImageServletResponse pResponse) throws IOException {
        // The version is looked up again here because trigger keeps no per-request state in
        // fields.
        final ImageVersionDef def = determineImageVersion(pRequest, (Publication) pRequest.getAttribute("com.drasatia.context.publication"));
        if (def != null) {
            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Filtering a buffered image " + def.getId());
            }
            // A format name that is not in mFormatMimeTypes gives a null content type.
            final String format = mFormatMimeTypes.get(def.getFormat());
            pResponse.setOutputContentType(format);
            // Sharpening (clamped to 0-1)
            String sharpeningStringValue = def.getSharpening();
            // A sharpening value that is missing or not numeric skips sharpening; a numeric value
            // is clamped to 0-1 before ImageUtil.sharpen.
            if (sharpeningStringValue != null && NumberUtils.isNumber(sharpeningStringValue)) {
                final Float sharpening = getFloatInRange(NumberUtils.toFloat(sharpeningStringValue), "sharpening");
                pImage = ImageUtil.sharpen(pImage, sharpening);
            }
            if (mLossyFormatMimeTypes.contains(format)) {
                String qualityStringValue = def.getQuality();
                // The version quality is used as a 0-1 fraction without division; a missing or
                // unparseable value becomes 0.7.
                final float qualityValue = NumberUtils.toFloat(qualityStringValue, 0.7f);
                setQuality(pRequest, qualityValue);
            }


        } else {
            // This branch handles a named original, no version, an undefined version name, and
            // explicit crops. Its quality comes from the publication feature when the response
            // content type is lossy.
            final String format = pResponse.getOutputContentType();
            if (mLossyFormatMimeTypes.contains(format)) {
                final Publication publication = (Publication) pRequest.getAttribute("com.drasatia.context.publication");
                String qualityStringValue = publication.getFeature("com.drasatia.image.quality");
                // The feature is a percentage: "85" gives 0.85, and an absent or unparseable
                // feature gives 70/100 = 0.7.
                float qualityValue = NumberUtils.toFloat(qualityStringValue, DEFAULT_IMAGE_QUALITY)/100;
                setQuality(pRequest, qualityValue);
            }
        }

        return pImage;
    }

    private void setQuality(final ServletRequest pRequest, final Float pQualityValue) {
        // Quality (Must be 0-1f)
        Float quality = getFloatInRange(pQualityValue, "quality");
        // getFloatInRange returns null only for a null input, in which case no quality attribute
        // is set.
        if (quality != null) {
            pRequest.setAttribute("com.twelvemonkeys.servlet.image.ImageServletResponse.OUTPUT_QUALITY", quality);
        }
    }

    /**
     * Null passes through unchanged. Out-of-range values are clamped and logged at 100 times their
     * size, so 1.5 logs 150.0 and returns 1, and -0.2 logs -20.0 and returns 0.
     */
    private Float getFloatInRange(Float pValue, final String pParam) {
        // Clamps the value to 0-1
        Float value = pValue;
        
        if (value != null) {
            if (value < 0) {
                mLogger.warn("Image version definition's " + pParam + " is out of range [0...100]: " + value * 100);
                value = 0f;
            } else if (value > 1) {
                mLogger.warn("Image version definition's " + pParam + " is out of range [0...100]: " + value * 100);
                value = 1f;
            }
        }
        return value;
    }
}
