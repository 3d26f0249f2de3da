/*
 * Presents one related image in one image version. The constructor turns the href of the summary's
 * content link into a hash key and wraps the object loaded for that key in a holder, together with
 * a fetcher for the same key. Metadata getters read upper-cased fields of that article, while
 * alignment and caption first read the summary's properties. Width and height come from the
 * version definition, and the URL is resolved through the presentation loader. Sibling versions
 * reach the adapter through addVersions, and readResolve puts the transient loader back after
 * deserialization.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.ContentSummary;
import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.io.ObjectStreamException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neo.xredsys.api.Article;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.content.multimedia.ImageVersionDef;
import neo.xredsys.presentation.fetcher.IOHashKeyFetcher;

public class PresentationRelationImageAdapter implements PresentationRelationImage {
    private String mRelationTypeName;
    private ContentSummary mContentSummary;
    private ImageVersionDef mImageVersionDef;
    /**
     * Transient, so it is lost when the adapter is serialized; readResolve sets it again from the
     * thread-local loader.
     */
    private transient PresentationLoader mPresentationLoader;
    private WeakReferenceHolder mImageHolder;
    private IOHashKey mHashKey;
    /**
     * Keyed by version id. It stays empty unless addVersions is called, and the helper calls that
     * only on the original-version adapter.
     */
    private Map<String, PresentationRelationImage> mVersionMap = new HashMap<String, PresentationRelationImage>();
    private ImageVersionDef mOriginalVersionDef;

    public PresentationRelationImageAdapter(String pRelationTypeName, ContentSummary pContentSummary, ImageVersionDef pImageVersionDef, PresentationLoader pPresentationLoader, ImageVersionDef pOriginalVersionDef) {
        mRelationTypeName = pRelationTypeName;
        mContentSummary = pContentSummary;
        mImageVersionDef = pImageVersionDef;
        mPresentationLoader = pPresentationLoader;
        mOriginalVersionDef = pOriginalVersionDef;
        // getId and getUrl both rely on the object id held in this key.
        mHashKey = IOHashKey.valueOf(pContentSummary.getContentLink().getHref());
        // The object is loaded once, at construction, so constructing an adapter already needs a
        // working object loader.
        mImageHolder = new WeakReferenceHolder(getObjectLoader().getObject(mHashKey), new IOHashKeyFetcher(mHashKey));
    }

    public String getVersionName() {
        return mImageVersionDef.getId();
    }

    public String getAlttext() {
        return getFieldValue("alttext");
    }

    public String getPhotographer() {
        return getFieldValue("photographer");
    }

    public String getAuthor() {
        return getFieldValue("author");
    }

    public String getCopyright() {
        return getFieldValue("copyright");
    }

    public String getAlignment() {
        return getContentSummaryProperty("ALIGNMENT");
    }

    public String getCaption() {
        // A CAPTION property on the summary overrides the image's own caption; a null property
        // falls back to the article's caption field.
        String lCaption = getContentSummaryProperty("CAPTION");
        return (lCaption != null) ? lCaption : getDeclaredCaption();
    }

    public String getDeclaredCaption() {
        return getFieldValue("caption");
    }

    public String getPreferredVersion() {
        // Every adapter built by the helper gets the original version definition here, so all
        // versions of one image report the same preferred version.
        return mOriginalVersionDef.getId();
    }

    public String getCredit() {
        return getFieldValue("credit");
    }

    public String getPath() {
        throw new UnsupportedOperationException("Please don't use this method.");
    }

    public String getName() {
        return getFieldValue("name");
    }

    public String getUrl() {
        PresentationArticle lArticle = mPresentationLoader.getArticle(getId());
        Map<String, URI> lVersionMap = mPresentationLoader.getURIResolver()
                .resolveToExternalURIs(lArticle, "binary", "image/*");
        URI lURI = lVersionMap.get(getVersionName());
        if (lURI == null)
            throw new IllegalStateException(String.format("No URI found for version with id %s", getVersionName()));
        return lURI.toString();
    }

    public int getHeight() {
        // These are the version definition's maximum bounds, not the measured size of the image.
        return mImageVersionDef.getMaxHeight();
    }

    public int getWidth() {
        return mImageVersionDef.getMaxWidth();
    }

    public int getPresentationRelationType() {
        return PresentationRelation.TYPE_IMAGE;
    }

    public Article getRelatedObject() {
        return getImageContent();
    }

    public int getPriority() {
        return getImageContent().getPriority();
    }

    public String getState() {
        return getImageContent().getState().getName();
    }

    public String getPlacement() {
        // For example, a relation type "related" gives the placement "RELATED".
        return mRelationTypeName.toUpperCase();
    }

    public IOHashKey getHashKey() {
        return mHashKey;
    }

    public int getId() {
        return mHashKey.getObjectId();
    }

    /**
     * Names are tried in list order and the first one present wins. For example, with ["wide",
     * "thumb"] and only "thumb" stored, "thumb" is returned. If no name matches, the result is
     * this adapter or null.
     */
    public PresentationRelationImage getVersion(List<String> pVersionNames, boolean pFallBackToDefault) {
        for (String lVersionName : pVersionNames) {
            if (mVersionMap.containsKey(lVersionName)) {
                return mVersionMap.get(lVersionName);
            }
        }
        return ((pFallBackToDefault) ? this : null);
    }

    void addVersions(Map<String, PresentationRelationImage> pVersionMap) {
        // putAll copies the entries, so later changes to the caller's map do not reach this
        // adapter; an id that is already stored is overwritten.
        mVersionMap.putAll(pVersionMap);
    }

    /**
     * The field name is upper-cased, so "alttext" looks up ALTTEXT. An IllegalArgumentException
     * from the lookup yields null.
     */
    private String getFieldValue(String pFieldName) {
        try {
            Article lArticle = getImageContent();
            return (String) lArticle.getField(pFieldName.toUpperCase()).getValue();
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * An IllegalArgumentException from the property lookup is swallowed and the method returns
     * null.
     */
    private String getContentSummaryProperty(String pName) {
        try {
            return (String) mContentSummary.getProperty(pName);
        } catch (IllegalArgumentException exception) {
        }
        return null;
    }

    private ObjectLoader getObjectLoader() {
        return IOAPI.getAPI().getObjectLoader();
    }

    private Article getImageContent() {
        return (Article) mImageHolder.get();
    }

    /**
     * Serialization hook: the loader is taken from the current thread, so deserialization must run
     * where ThreadLocalPresentationLoader has been set.
     */
    private Object readResolve() throws ObjectStreamException {
        mPresentationLoader = ThreadLocalPresentationLoader.getPresentationLoader();
        return this;
    }
}
