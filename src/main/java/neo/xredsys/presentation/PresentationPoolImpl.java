/*
 * Builds a read-only snapshot of an index page for templates. The constructor copies the page's
 * dates, section, hash key and the articles published at a given time, and turns the page's
 * element group into a root PresentationElement. Article ids come from the relations through
 * setArticleIds and feed both inPool and the article list, while getArticleCount reads the
 * relations directly. Section and publication objects are not stored; they are loaded by id
 * through IOAPI on each call. An inner translator tells PresentationGroup how to read each
 * property descriptor of the group's fields.
 */
package neo.xredsys.presentation;

import com.drasatia.content.URIHashKeyTranslator;
import com.drasatia.domain.EnumerationOption;
import com.drasatia.domain.Link;
import com.drasatia.domain.ListPropertyDescriptor;
import com.drasatia.domain.MapPropertyDescriptor;
import com.drasatia.domain.MultipleSelectionPropertyDescriptor;
import com.drasatia.domain.PropertyDescriptor;
import com.drasatia.domain.SelectionPropertyDescriptor;
import com.drasatia.domain.collection.CollectionValue;
import com.drasatia.domain.index.Group;
import com.drasatia.domain.schedule.Schedule;
import com.drasatia.storage.Storage;

import java.awt.Dimension;
import java.io.ObjectStreamException;
import java.math.BigDecimal;
import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import neo.util.collection.FetchList;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOAtom;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.IndexPage;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.presentation.fetcher.PresentationArticleFetcher;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class PresentationPoolImpl
    extends AbstractPresentationPool
    implements PresentationObject, PresentationPool {
    private static final String STACK_TITLE = "*PresentationPool";
    /**
     * Transient so it is not serialized; readResolve sets it again after deserialization.
     */
    protected transient Logger mLogger = Logger.getLogger(getClass());

    private int mSectionId;
    private int mPoolId;
    private Date mActivateDate;
    private Date mExpireDate;
    private Date mCreationDate;
    private Date mChangedDate;
    /**
     * Same order as mIORelations, with one id per relation unless setArticleIds is overridden.
     */
    private int[] mArticleIds;
    private IORelation[] mIORelations;
    private int mPublicationId;
    private IOHashKey mHashKey;
    private List mPresentationArticles;
    private PresentationElement mRootElement;


    PresentationPoolImpl() {
    }

    public PresentationPoolImpl(
        IndexPage pIndexPage, Date pNow, int pPublicationId) {
        // Delegates with a prefetch count of 0, which the main constructor ignores.
        this(pIndexPage, pNow, pPublicationId, 0);
    }

    /**
       * Creates a presentation pool from the given index page.
       * @param pIndexPage IndexPage to construct this Presentation pool from. Cannot be null.
       * @param pNow the time used to select the pool's articles.
       * @param pPublicationId Publication ID this Pool is on. Needed for constructing areas.
       * @param pNumberOfArticlesToPrefetch not used.
       */
    public PresentationPoolImpl(
        IndexPage pIndexPage,
        Date pNow,
        int pPublicationId,
        int pNumberOfArticlesToPrefetch) {

        Validate.notNull(pIndexPage, "IndexPage may not be null");

        // Pushed before any work and popped in the finally block, so log lines from building the
        // pool carry this tag. The diagnostic context stays balanced on the early return and on
        // exceptions.
        NDC.push(STACK_TITLE);
        try {
            mPoolId = pIndexPage.getId();
            // A negative id ends construction here and all other fields keep their defaults.
            // getArticleCount then gives 0, while getPresentationArticles, getHashKey, the dates
            // and getRootElement return null.
            if (mPoolId < 0) {
                mLogger.warn("PoolId is -1 " + pIndexPage);
                return;
            }

            mActivateDate = pIndexPage.getActivateDate();
            mExpireDate = pIndexPage.getExpireDate();
            mCreationDate = pIndexPage.getCreationDate();
            // The changed date is the construction time of this object, not a value read from the
            // index page.
            mChangedDate = new Timestamp(System.currentTimeMillis());

            mSectionId = pIndexPage.getSectionId();
            mPublicationId = pPublicationId;
            mHashKey = pIndexPage.getHashKey();

            // fetch only the published articles in the pool
            mIORelations = pIndexPage.getArticles(true, pNow);
            // Ids are derived after the relations are stored. getArticleCount keeps using the
            // relation array, so the count follows mIORelations even if an override changes the
            // ids.
            mArticleIds = setArticleIds(mIORelations);
            mPresentationArticles = createPresentationArticles(
                pPublicationId,
                mArticleIds);

            Group group = pIndexPage.getElements();
            // A page without a group still gets a non-null root element, so getRootElement returns
            // an empty placeholder rather than null in this case.
            if (group == null) {
                mLogger.error(
                    "Pool with id= "
                        + this.getId()
                        + " has no group. Will define a dummy group");
                mRootElement = new NullPresentationElement();
            } else {
                // The translator is an inner class and reads this pool's mPoolId and
                // mPublicationId when it builds hash keys.
                PresentationFieldTranslator<PropertyDescriptor> translator =
                    new PresentationPoolOptionsTranslator();
                mRootElement =
                    new PresentationGroup(group, pPublicationId, translator);
            }

        } finally {
            NDC.pop();
        }
    }

    /**
     * Adds each id, in relation order, to a FetchList backed by a fetcher for the publication. The
     * list is kept and returned as is by getPresentationArticles. An empty id array gives an empty
     * list.
     */
    private List createPresentationArticles(
        final int pPublicationId,
        final int[] pArticleIds) {
        final FetchList result =
            new FetchList(new PresentationArticleFetcher(pPublicationId));
        final int length = pArticleIds.length;

        for (int i = 0; i < length; i++) {
            result.add(pArticleIds[i]);
        }
        return result;
    }

    /**
     * Every section and publication lookup in this class goes through this package-visible method.
     */
    IOAPI getIOAPI() {
        return IOAPI.getAPI();
    }

    @Override
    public Date getActivateDate() {
        return mActivateDate;
    }

    @Override
    public Date getExpireDate() {
        return mExpireDate;
    }

    @Override
    public Date getCreationDate() {
        return mCreationDate;
    }

    @Override
    public Date getChangedDate() {
        return mChangedDate;
    }

    @Override
    public int getSectionId() {
        return mSectionId;
    }

    @Override
    public int getPublicationId() {
        return mPublicationId;
    }

    @Override
    public Section getSection() {
        // Looked up on each call; the pool only keeps the id.
        return getIOAPI().getObjectLoader().getSection(mSectionId);
    }

    @Override
    public boolean inPool(final int pArticleId) {
        // Linear scan over the ids on each call. Duplicate ids do not change the result. A pool
        // built from a negative id has no ids.
        for (int articleId : mArticleIds == null ? new int[0] : mArticleIds) {
            if (articleId == pArticleId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Publication getPublication() {
        return getIOAPI().getObjectLoader().getPublicationById(mPublicationId);
    }

    @Override
    public int getArticleCount() {
        // Null when construction stopped on a negative pool id or the page returned no relation
        // array; both cases count as 0.
        if (mIORelations != null) {
            return mIORelations.length;
        }
        return 0;
    }

    @Override
    public List getPresentationArticles() {
        return mPresentationArticles;
    }

    @Override
    public IOHashKey getHashKey() {
        return mHashKey;
    }

    /**
      * Returns the id of this pool.
      *
      * @return The id of this pool.
      */
    @Override
    public int getId() {
        return mPoolId;
    }

    @Override
    public PresentationElement getRootElement() {
        return mRootElement;
    }

    /**
       * Returns the ids of the articles on the left side of the given relations.
       * Package visible so subclasses can change the article ids.
       * @param pIORelations the pool's article relations, may be null
       * @return The ids of this pool's articles
       */
    int[] setArticleIds(IORelation[] pIORelations) {
        // A null array gives an empty id array rather than null, which createPresentationArticles
        // relies on because it reads the length directly.
        if (pIORelations == null) {
            return new int[0];
        }

        int[] articleIds = new int[pIORelations.length];
        for (int i = 0; i < articleIds.length; i++) {
            // Each relation's left side is the article. Example: relations whose left objects have
            // ids 12 and 40 give {12, 40}.
            articleIds[i] = pIORelations[i].getLeft().getObjectId();
        }

        return articleIds;
    }

    /**
     * Serialization hook that returns the same object after restoring the transient logger, which
     * deserialization leaves null.
     */
    private Object readResolve() throws ObjectStreamException {
        mLogger = Logger.getLogger(getClass());
        return this;
    }

    /**
     * Maps the pool's PropertyDescriptor fields to what PresentationGroup needs. The methods that
     * return null, false or 0 give no URIs, image size, storage, title, URL, inherited value or
     * gzip for pool fields.
     */
    private class PresentationPoolOptionsTranslator
        extends PresentationFieldTranslator<PropertyDescriptor> {

        @Override
        protected String getName(PropertyDescriptor pField) {
            return pField.getName();
        }

        @Override
        protected String getMimeType(PropertyDescriptor pField) {
            // A list reports the MIME type of its element descriptor, recursing until a non-list
            // is reached, so a list of lists reports the innermost element's MIME type.
            if (pField instanceof ListPropertyDescriptor) {
                final ListPropertyDescriptor listPropertyDescriptor =
                    (ListPropertyDescriptor) pField;
                final PropertyDescriptor elementDescriptor =
                    listPropertyDescriptor.getElementDescriptor();
                return getMimeType(elementDescriptor);
            } else {
                return pField.getMimetype();
            }
        }

        @Override
        protected boolean isArray(PropertyDescriptor pField) {
            return pField instanceof ListPropertyDescriptor;
        }

        @Override
        protected int getType(PropertyDescriptor pField) {
            Class<?> type = pField.getType();

            // A List-typed list descriptor returns the code of its element descriptor, so a list
            // of strings yields the same code as a single string field, 1. A List or Map type
            // without the matching descriptor class falls through every branch and gets -1.
            if (type.equals(List.class)
                    && pField instanceof ListPropertyDescriptor) {
                ListPropertyDescriptor listPropertyDescriptor =
                    (ListPropertyDescriptor) pField;
                PropertyDescriptor elementDescriptor =
                    listPropertyDescriptor.getElementDescriptor();
                return getType(elementDescriptor);
            }
            // Order matters: a String field with a SelectionPropertyDescriptor is matched before
            // the plain String branch, so it returns 5 instead of 1. Types not listed return -1.
            if (type.equals(Map.class)
                    && pField instanceof MapPropertyDescriptor) {
                return 9;
            } else if (type.equals(String.class)
                    && pField instanceof SelectionPropertyDescriptor) {
                return 5;
            } else if (type.equals(Boolean.class)) {
                return 4;
            } else if (type.equals(Link.class)) {
                return 11;
            } else if (type.equals(Schedule.class)) {
                return 8;
            } else if (type.equals(Date.class)) {
                return 3;
            } else if (type.equals(CollectionValue.class)) {
                return 12;
            } else if (type.equals(BigDecimal.class)) {
                return 2;
            } else if (type.equals(URI.class)) {
                return 10;
            } else if (type.equals(String.class)) {
                return 1;
            }
            return -1;
        }

        @Override
        protected boolean isMultiSelect(PropertyDescriptor pField) {
            return pField instanceof MultipleSelectionPropertyDescriptor;
        }

        @Override
        protected List<Object> getOptions(PropertyDescriptor pField) {
            // Precondition: only call this for selection fields, because a descriptor of another
            // class fails this cast with ClassCastException. It returns the option values in their
            // order and drops the rest of each option.
            final SelectionPropertyDescriptor selectionPropertyDescriptor =
                (SelectionPropertyDescriptor) pField;
            final List<EnumerationOption> options = selectionPropertyDescriptor.getOptions();
            final List<Object> optionValues = new ArrayList<Object>(options.size());
            for (EnumerationOption option : options) {
                optionValues.add(option.getValue());
            }
            return optionValues;
        }

        @Override
        protected Collection<PropertyDescriptor> getChildFields(PropertyDescriptor pField) {
            // Precondition: pField must be a MapPropertyDescriptor, or the cast throws.
            return ((MapPropertyDescriptor)pField).getChildPropertyDescriptors();
        }

        @Override
        protected Map<String, URI> getResolvedURIs(
                String pFieldName, String pMimeType) {
            return null;
        }

        @Override
        protected Dimension getOriginalImageDimension() {
            return null;
        }

        @Override
        protected boolean isGzipMode() {
            return false;
        }

        @Override
        protected int getGzipThreshold() {
            return 0;
        }

        @Override
        protected URIHashKeyTranslator getURITranslator() {
            return null;
        }

        @Override
        protected IOHashKey getHashKey() {
            // Built fresh on each call as a pool-type key from the enclosing pool's id and
            // publication id.
            return new IOHashKey(IOAtom.ObjectType.pool, mPoolId, mPublicationId);
        }

        @Override
        protected String getInheritedValue(PropertyDescriptor pField)
                throws Exception {
            return null;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getUrl() {
            return null;
        }

        @Override
        protected Storage getStorage() {
            return null;
        }
    }

}
