package neo.xredsys.presentation;

import com.drasatia.presentation.ThreadLocalPresentationLoader;

import gnu.trove.TIntArrayList;

import java.io.ObjectStreamException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

import org.apache.commons.lang.Validate;

/**
 * <p>Implementation of the Object Loader's Presentation object.</p>
 */
public class PresentationSectionImpl implements PresentationSection {
    /**
     * Transient, so it is not serialized. readResolve reloads it by id after deserialization.
     */
    private transient Section mAPISection;
    /**
     * Related sections are kept only as ids, so serialized state stays small and sub sections are
     * looked up through the loader on each call.
     */
    private TIntArrayList mSubSectionIds;
    private List mSubSections; // refilled from the sub section id list
    // on every call to getSubSections()
    private int mParentId;
    private final String mName;
    private final String mUniqueName;
    private final String mUrl;
    private final String mSectionUrl;
    private final String mPath;
    private final String mRelativePath;
    private final String mDirectoryPath;
    private final int mPriority;
    private final int mId;
    private final String mTypeName;
    private final String mDirectoryName;
    private final Timestamp mPublishDate;
    private final Timestamp mLastModifiedDate;
    private final Timestamp mFirstPublishedDate;
    private final String mLayoutName;
    private final String mArticleLayoutName;
    private final int mAgreementId;
    private final String mSource;
    private final String mSourceId;

    private final boolean mHtmlCache;
    private final boolean mInheritAccess;
    private final boolean mIsVirtualSource;
    private final boolean mIsAgreementRequired;

    private final IOHashKey mIoHashKey;


    /**
     * Copies every scalar attribute at construction, so later changes to the API section are not
     * seen here. getParameterNameSet and getSection are the exceptions, because they read the API
     * section directly.
     */
    public PresentationSectionImpl(Section pAPISection) {
        Validate.notNull(pAPISection, "API Section may not be null");
        mAPISection = pAPISection;

        mId = mAPISection.getId();
        mName = mAPISection.getName();
        mUniqueName = mAPISection.getUniqueName();
        mUrl = mAPISection.getUrl();
        mSectionUrl = mAPISection.getSectionUrl();
        mPath = mAPISection.getPath();
        mRelativePath = mAPISection.getRelativePath();
        mDirectoryPath = mAPISection.getDirectoryPath();
        mDirectoryName = mAPISection.getDirectoryName();
        mPriority = mAPISection.getPriority();
        mLayoutName = mAPISection.getLayoutName();
        mArticleLayoutName = mAPISection.getArticleLayoutName();
        mAgreementId = mAPISection.getAgreementId();
        mSource = mAPISection.getSource();
        mSourceId = mAPISection.getSourceId();
        mHtmlCache = mAPISection.getHtmlCache();
        mInheritAccess = mAPISection.getInheritAccess();
        mPublishDate = mAPISection.getPublishDate();
        mLastModifiedDate = mAPISection.getLastModified();
        mFirstPublishedDate = mAPISection.getFirstPublished();
        // The API section must have a type. A null type fails construction here.
        mTypeName = mAPISection.getType().getName();
        mIsVirtualSource = mAPISection.isVirtualSource();
        mIsAgreementRequired = mAPISection.isAgreementRequired();
        mIoHashKey = mAPISection.getHashKey();
        // Runs last, after validation, so the parent and sub section ids come from the same
        // section.
        setUpSections();
    }

    void setUpSections() {
        setUpSections(mAPISection.getParent(),
                      mAPISection.getSubSections());
    }

    /**
     * Replaces both sub section lists on each call rather than adding to them. A null array leaves
     * the section with no children, and a null parent stores -1.
     */
    void setUpSections(Section pParentSection,
                               Section[] pSubSections) {
        if (pParentSection != null) {
            mParentId = pParentSection.getId();
        } else {
            mParentId = -1;
        }

        mSubSections = new ArrayList();
        mSubSectionIds = new TIntArrayList();

        if (pSubSections != null) {
            for (int i = 0; i < pSubSections.length; i++) {
                // Every element of the array must be non-null.
                mSubSectionIds.add(pSubSections[i].getId());
            }
        }
    }

    public int getId() {
        return mId;
    }

    /**
     * Each call clears and refills the same list through the thread's loader, so a collection
     * returned earlier changes on the next call.
     */
    public Collection getSubSections() {
        mSubSections.clear();
        for (int i = 0; i < mSubSectionIds.size(); i++) {
            mSubSections.add(getPresentationLoader().getPresentationSection(mSubSectionIds.get(i)));
        }

        return mSubSections;
    }

    public PresentationSection getParent() {
        // Zero, negative ids and the -1 stored for a top-level section all mean no parent.
        if (mParentId <= 0) {
            return null;
        }

        return getPresentationLoader().getPresentationSection(mParentId);
    }

    public String getName() {
        return mName;
    }

    public String getUniqueName() {
        return mUniqueName;
    }

    public String getTypeName() {
        return mTypeName;
    }

    public String getDirectoryName() {
        return mDirectoryName;
    }

    /**
     * Returns Timestamp, which narrows the Date declared on the interface.
     */
    public Timestamp getPublishDate() {
        return mPublishDate;
    }

    public Timestamp getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public Timestamp getFirstPublishedDate() {
        return mFirstPublishedDate;
    }

    public String getLayoutName() {
        return mLayoutName;
    }

    public String getArticleLayoutName() {
        return mArticleLayoutName;
    }

    public int getAgreementId() {
        return mAgreementId;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getSectionUrl() {
        return mSectionUrl;
    }

    public String getPath() {
        return mPath;
    }

    public String getRelativePath() {
        return mRelativePath;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getDirectoryPath() {
        return mDirectoryPath;
    }

    public String getSource() {
        return mSource;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public boolean getHtmlCache() {
        return mHtmlCache;
    }

    public boolean getInheritAccess() {
        return mInheritAccess;
    }

    public boolean isVirtualSource() {
        return mIsVirtualSource;
    }

    public boolean isAgreementRequired() {
        return mIsAgreementRequired;
    }

    public Set getParameterNameSet() {
        // Reads through to the transient API section, which after deserialization exists only once
        // readResolve has run.
        return mAPISection.getParameterNameSet();
    }

    public IOHashKey getHashKey() {
        return mIoHashKey;
    }

    /*************************************************************************/

    public int getState() {
        // Fixed value. State and layout ids are not copied from the API section.
        return -1;
    }

    /**
     * <p>This method always returns null.</p>
     */
    public String getKeyword() {
        return null;
    }

    public int getLayoutId() {
        return -1;
    }

    public int getArticleLayoutId() {
        return -1;
    }

    /**
     * <p>This method always returns null.</p>
     */
    public String getPreviewUrl() {
        return null;
    }

    /**
     * <p>This method always returns false.</p>
     */
    public boolean getApproveMessages() {
        return false;
    }

    /**
     * <p>This method always returns false.</p>
     */
    public boolean getAskToJoin() {
        return false;
    }

    /**
     * <p>Returns the active pool of this section, as the loader gives it.</p>
     */
    public PresentationPool getActivePool() {
        return getPresentationLoader().getActivePool(mId);
    }

    /**
     * <p>This method always returns null.</p>
     */
    public Collection getPools() {
        return null;
    }

    /**
     * <p>This method always returns empty String.</p>
     */
    public String getParameter(String parameterName) {
        return "";
    }

    /**
     * <p>This method always returns empty String.</p>
     */
    public String getDeclaredParameter(String parameterName) {
        return "";
    }

    /**
     * <p>This method always returns null.</p>
     */
    public Set getDeclaredParameterNameSet() {
        return null;
    }

    /**
     * <p>This method always returns null.</p>
     */
    public int[] getHomeArticleIds() {
        return null;
    }

    /**
     * <p>This method always returns null.</p>
     */
    public AgreementInfo getAgreementInfo() {
        return null;
    }

    /**
     * <p>Returns the date when the section became active.</p>
     *
     * @return The activate date/time
     */
    public Date getActivateDate() {
        // Pool dates, counts and articles are delegated on each call to the active pool for this
        // section id. They come from the loader bound to the current thread, not from a snapshot.
        return getPresentationLoader().getActivePool(mId).getActivateDate();
    }

    /**
     * <p>Returns the expire date of this pool</p>
     *
     * @return The date/time when this pool expired
     */
    public Date getExpireDate() {
        return getPresentationLoader().getActivePool(mId).getExpireDate();
    }

    /**
     * <p>Returns the creation date of this pool</p>
     *
     * @return The date/time when this pool was created
     */
    public Date getCreationDate() {
        return getPresentationLoader().getActivePool(mId).getCreationDate();
    }

    /**
     * <p>Returns the date of the most recent change of this pool</p>
     *
     * @return The date/time of the most recent change of this pool
     */
    public Date getChangedDate() {
        return getPresentationLoader().getActivePool(mId).getChangedDate();
    }

    /**
     * <p>Returns the id of this section</p>
     *
     * @return The section id
     */
    public int getSectionId() {
        // Same value as getId.
        return mId;
    }

    /**
     * <p>Returns the id of the publication for which this section belongs to</p>
     *
     * @return The publication id
     */
    public int getPublicationId() {
        return getPresentationLoader().getActivePool(mId).getPublicationId();
    }

    /**
     * <p>Returns the API section backing this presentation section.</p>
     *
     * @return The section
     */
    @Override
    public Section getSection() {
        return mAPISection;
    }

    /**
     * <p>Evaluates if the specified article is in this pool</p>
     *
     * @param articleId The id of the article
     * @return boolean True if the article is included in the pool
     */
    public boolean inPool(int articleId) {
        return getPresentationLoader().getActivePool(mId).inPool(articleId);
    }

    /**
     * <p>Returns the publication for which this pool belongs to</p>
     *
     * @return The publication
     */
    public Publication getPublication() {
        return getPresentationLoader().getActivePool(mId).getPublication();
    }

    /**
     * <p>Returns the number of articles in this pool</p>
     *
     * @return The number of articles included in this pool
     */
    public int getArticleCount() {
        return getPresentationLoader().getActivePool(mId).getArticleCount();
    }

    /**
     * @return The articles included in the pool.
     */
    public List getPresentationArticles() {
        return getPresentationLoader().getActivePool(mId).getPresentationArticles();
    }

    /**
     * <p>Returns the Root PresentationElement for the pool</p>
     *
     * @return The rootelement
     */
    @Override
    public PresentationElement getRootElement() {
        return getPresentationLoader().getActivePool(mId).getRootElement();
    }


    /**
     * Reloads the transient API section after deserialization
     */
    private Object readResolve() throws ObjectStreamException {
        // Runs after default deserialization has restored mId. It replaces the transient API
        // section with a fresh lookup and keeps this instance.
        this.mAPISection = IOAPI.getAPI().getObjectLoader().getSection(mId);
        return this;
    }

    /**
     * Single point where the thread-bound loader is fetched. Every delegated call goes through
     * here.
     */
    PresentationLoader getPresentationLoader() {
        return ThreadLocalPresentationLoader.getPresentationLoader();
    }

}
