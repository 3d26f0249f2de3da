/*
 * Narrows a binary article's request path to one representation of a JSON representations field.
 * From a remaining path such as /representations/thumb/pic.jpg it reads the field name and the
 * representation name, checks that the article type is binary and that the field carries the
 * representations module, and looks up the named definition. The crop is read from the stored JSON
 * of the definition or of its parent, else the definition's default crop is used. Crop and output
 * size go into request attributes and the context path is rewritten. Any missing piece returns
 * true and leaves the request as it was.
 */
package com.drasatia.presentation.servlet;

import com.drasatia.common.util.JSONMap;
import com.drasatia.domain.representation.Definition;
import com.drasatia.domain.representation.RepresentationDefinitionReader;
import com.drasatia.domain.representation.Representations;
import com.drasatia.module.Module;
import com.drasatia.presentation.uriresolver.URIResolverStrategyUtil;

import java.awt.Rectangle;
import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import neo.xredsys.api.Publication;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.Field;
import neo.xredsys.content.type.TypeManager;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationProperty;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Assigns the crop data for a representation for an binary asset to adds
 * the system generated filename of the requested representation;
 * If the crop data has not been changed the crop will be the default crop as
 * defined for size.
 * <p/>
 * The processor looks up the article field value from the presentation article.
 *
 */
public class RepresentationsFieldProcessor extends GenericProcessor
{
    /**
     * Logger named after the runtime class; all logging in this class goes through it.
     */
    private Logger mLogger = Logger.getLogger (getClass ());

    /**
     * Must be set through setTypeManager before requests arrive, since doBefore uses it without a
     * null check.
     */
    private TypeManager mTypeManager;

    /**
     * Only a field with this MIME type can count as a representations field.
     */
    static final String JSON_MIME_TYPE = "application/json";
    static final String COM_DRASATIA_REPRESENTATIONS_NS = "http://xmlns.drasatia.com/2009/representations";
    /**
     * This URI and the next three constants are the namespace, name, attribute and attribute value
     * passed to getModule to find the representations module on a field.
     */
    static final URI COM_DRASATIA_REPRESENTATIONS_NS_URI = URI.create(COM_DRASATIA_REPRESENTATIONS_NS);
    static final String REPRESENTATIONS_FIELD = "representations";
    static final String REPRESENTATIONS_TYPE = "type";
    static final String REPRESENTATIONS_TYPE_VALUE = "image-versions";

    /**
     * One reader per processor instance, shared by all requests it handles.
     */
    private final RepresentationDefinitionReader mRepresentationDefReader = new RepresentationDefinitionReader();

    public final TypeManager getTypeManager ()
    {
        return mTypeManager;
    }

    public final void setTypeManager ( final TypeManager pTypeManager )
    {
        mTypeManager = pTypeManager;
    }

    @Override
    public boolean doBefore (final ServletContext pContext,
                             final ServletRequest pRequest,
                             final ServletResponse pResponse)
            throws ServletException,
                   IOException
    {
        // Set earlier in the chain; it holds the path left over after the publication, section and
        // article have been resolved.
        final String remainingPath =
                (String) pRequest.getAttribute ("com.drasatia.context.path");

        if (mLogger.isDebugEnabled ())
        {
            mLogger.debug ("Remaining path is: " + remainingPath);
        }

        final PresentationArticle article =
            (PresentationArticle) pRequest.getAttribute ("com.drasatia.context.article");

        // Only a path that starts with '/' can hold a field component, so anything else passes
        // through untouched.
        if (StringUtils.isBlank (remainingPath) || remainingPath.charAt (0) != '/')
        {
            return true;
        }

        if (article == null)
        {
            return true;
        }

        // Searches from index 1, past the leading slash; the returned index is used as the
        // exclusive end of the field name.
        final int end = ProcessorUtil.findComponentEnd (remainingPath, 1);

        // An end below 1 means no field component could be found.
        if (end < 1)
        {
            return true;
        }

        final String fieldName = remainingPath.substring (1, end);

        if (mLogger.isDebugEnabled ())
        {
            mLogger.debug ("Found fieldName: " + fieldName);
        }

        // The publication is read from a request attribute, so it must have been stored before
        // this processor runs.
        final int pubId =
                 ((Publication) pRequest.getAttribute ("com.drasatia.context.publication")).getId ();

        final ArticleType artType =
            mTypeManager.getArticleType (pubId, article.getArticleTypeName ());

        // Representations only apply to binary article types; other types continue down the chain
        // unchanged.
        if (!artType.isBinary ())
        {
            return true;
        }

        // The stored crop JSON is read under the internal-prefixed name, e.g.
        // "com.drasatia.presentation.internal.representations".
        final PresentationProperty<?> alternates =
                (PresentationProperty<?>) article
                        .getFields ()
                        .get ("com.drasatia.presentation.internal." + fieldName);

        // The field must exist under its uppercased name with a JSON MIME type and the
        // representations module, otherwise the path is left for later processors.
        if (!isRepresentationsField (artType, fieldName))
        {
            return true;
        }

        // Without stored crop data the value stays null, and getCropRectangle then falls back to
        // the definition's default crop.
        final String value = 
              (alternates == null || alternates.getValue () == null) ? null : alternates.getValue ().toString ();

        if (mLogger.isDebugEnabled ())
        {
            mLogger.debug ("Value from presentation article is " + value);
        }

        // The representation name is the second component, searched from just past the slash that
        // ends the field name. A path that ends with the field name has none.
        final int alternateEnd =
                ProcessorUtil.findComponentEnd (remainingPath, end + 1);

        // Also stops when the path has nothing after the field name.
        if (alternateEnd <= end)
        {
            return true;
        }

        final String alternate =
                remainingPath.substring (end + 1, alternateEnd);

        if (mLogger.isDebugEnabled ())
        {
            mLogger.debug ("Found representation: " + alternate);
        }

        final Representations representations =
                getRepresentationDefinitions (fieldName, artType);

        // A null Representations, for example after a reader failure, counts the same as an
        // unknown representation name.
        final Definition representationDefinition =
                representations == null ? null : representations.get (alternate);

        if (representationDefinition == null)
        {
            return true;
        }

        final Rectangle cropRectangle =
                getCropRectangle (representationDefinition, value);

        // Reached only when neither stored data nor the definition supplies a crop.
        if (cropRectangle == null)
        {
            return true;
        }

        // On redirect requests only the path is rewritten, to /field/definition/formatted-title,
        // and no crop or size attributes are set.
        if (Boolean.TRUE.equals (pRequest.getAttribute ("com.drasatia.context.redirect")))
        {
            pRequest.setAttribute ("com.drasatia.context.path",
                                   "/" + fieldName + "/" + 
                                   representationDefinition.getName ()
                                   + "/" + URIResolverStrategyUtil.formatTitle (article.getTitle ()));
            return true;
        }

        if (mLogger.isDebugEnabled ())
        {
            mLogger.debug ("Setting crop rectangle to " + cropRectangle);
        }

        // A crop whose width or height truncates to 0 is stored as the all -1 rectangle; the size
        // below is still computed from the original crop.
        pRequest.setAttribute ("com.drasatia.context.representations.crop",
                               ((int) cropRectangle.getWidth () == 0 ||
                                 (int) cropRectangle.getHeight () == 0) ?
                                      new Rectangle (-1, -1, -1, -1) :
                                       cropRectangle );

        pRequest.setAttribute
        (
            "com.drasatia.context.representations.size",
             representationDefinition.getOutput (cropRectangle)
        );

        // Starts empty so that a path ending just after the representation name gives a file name
        // of "".
        String filename = "";

        // Everything after the representation component is kept as the file name, e.g. "pic.jpg".
        // Without one the file name stays empty.
        if (alternateEnd < remainingPath.length ())
        {
            // For /representations/thumb/pic.jpg, alternateEnd is 22 (the slash after thumb), so
            // the file name is substring(23), which is pic.jpg.
            filename = remainingPath.substring (alternateEnd + 1);
        }

        if (mLogger.isDebugEnabled ())
        {
            mLogger.debug ("Setting  com.drasatia.context.path to "
                           + artType.getBinaryField ().getName ().toUpperCase ()
                           + "/" + filename);
        }

        // For a binary field named file this gives /FILE/pic.jpg, so later processors resolve the
        // binary field instead of the representations field.
        pRequest.setAttribute ("com.drasatia.context.path",
                               "/" + artType.getBinaryField ().getName ().toUpperCase ()
                               + "/"  + filename);
        return true;

    }

    /**
     * A definition with a parent reads the parent's stored crop, so child representations share
     * that crop. If the JSON is blank or holds no crop under that name, the definition's own
     * default crop is returned, which may be null.
     */
    final Rectangle getCropRectangle (final Definition pDefinition, final String pStoredRepresentations)
    {
        Rectangle cropRectangle = null;
        if(!StringUtils.isBlank (pStoredRepresentations))
        {
            String name = pDefinition.getName ();
            if (pDefinition.hasParent ())
            {
               name =  pDefinition.getParent ().getName ();
            }
            cropRectangle = getStoredCropRectangle (pStoredRepresentations, name);
        }
        if(cropRectangle == null)
        {
            cropRectangle = pDefinition.getCrop ();
        }
        return cropRectangle;
    }

    /**
     * For example, {"thumb":{"crop":{"x":10,"y":20,"width":100,"height":50}}} gives
     * Rectangle(10,20,100,50) for "thumb". A single missing coordinate becomes -1. If the crop or
     * all four coordinates are missing, this returns null.
     */
    final Rectangle getStoredCropRectangle (final String pRepresentations, final String pRepresentationName)
    {
        if (StringUtils.isBlank (pRepresentations))
        {
            return null;
        }
        // Every call parses the whole stored JSON again; nothing is cached.
        final JSONMap map =
                new JSONMap(pRepresentations);

        final JSONMap representation = map.getAsMap(pRepresentationName);

        if (representation == null || representation.getAsMap ("crop") == null)
        {
            return null;
        }

        final JSONMap crop =
                representation.getAsMap ("crop");

        final Integer x = crop.getAsInteger ("x");
        final Integer y = crop.getAsInteger ("y");
        final Integer width = crop.getAsInteger ("width");
        final Integer height = crop.getAsInteger ("height");

        // A crop object with none of the four keys counts as absent, which lets the caller fall
        // back to the default crop.
        if (x == null && y == null && width == null && height == null)
        {
            return null;
        }

        return new Rectangle(x == null ? -1 : x,
                             y == null ? -1 : y,
                             width == null ? -1 : width,
                             height == null ? -1 : height);
    }

    /**
     * Field names in the path are matched case-insensitively by uppercasing them, because article
     * type fields are looked up under uppercase names.
     */
    private boolean isRepresentationsField (final ArticleType pArticleType,
                                            final String pFieldName)
    {
        final Field field = pArticleType.getField (pFieldName.toUpperCase ());

        if (field == null)
        {
            return false;
        }

        final Module module =
                field.getModule (COM_DRASATIA_REPRESENTATIONS_NS_URI,
                                 REPRESENTATIONS_FIELD,
                                 REPRESENTATIONS_TYPE, REPRESENTATIONS_TYPE_VALUE);

        // Both conditions must hold, so a JSON field without the module, or a module on a non-JSON
        // field, is rejected.
        return JSON_MIME_TYPE.equals (field.getMimetype ()) && module != null;
    }

    /**
     * Any exception from the reader is logged as a warning and turned into a null result, so a bad
     * definition never fails the request.
     */
    Representations getRepresentationDefinitions (final String pFieldName,
                                                  final ArticleType pArticleType)
    {
        Representations representations = null;

        try
        {
            representations =
                mRepresentationDefReader.getRepresentationDefinitions (pArticleType.getField (pFieldName.toUpperCase ()));
        }
        catch (final Exception e)
        {
            mLogger.warn (String.format ("Unable to get representation definitions of " +
                                         "for article type: %s, field: %s",
                                         pArticleType.getName (), pFieldName),
                          e);
        }
        return representations;
    }
}
