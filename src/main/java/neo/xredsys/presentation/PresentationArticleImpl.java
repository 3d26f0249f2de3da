/*
 * Builds a presentation view of an API article for rendering. The first public constructor copies
 * the article's scalar data and dates. It also collects person relations, related articles and
 * content-summary areas, keeping only those that pass the liveness or preview checks. Field values
 * load lazily through a Guava LoadingCache whose loader translates each value and applies declared
 * defaults. A second constructor builds a per-publication variant that shares most state with the
 * owner but gets its own home section, related articles and summaries. getArticleInPub chooses or
 * builds these variants, stores them decorated in mInPublications, and re-validates them by
 * finding the article's section in that publication. Formatted dates are memoized per format and
 * locale in synchronized maps, and readObject rebuilds the transient type, publication, field
 * cache and section keys.
 */
package neo.xredsys.presentation;

import com.drasatia.content.URIHashKeyTranslator;
import com.drasatia.domain.ContentSummary;
import com.drasatia.presentation.ThreadLocalPresentationLoader;
import com.drasatia.presentation.uriresolver.URIResolver;
import com.drasatia.storage.Storage;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import gnu.trove.TIntHashSet;
import gnu.trove.TIntObjectHashMap;

import java.awt.Dimension;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URI;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import neo.nursery.GlobalBus;
import neo.util.GZIPString;
import neo.util.StringUtil;
import neo.util.collection.AbstractFetcher;
import neo.util.collection.MapDecorator;
import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.Article;
import neo.xredsys.api.DefaultIORelationContentSummaryConverter;
import neo.xredsys.api.FieldValue;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.IORelationContentSummaryConverter;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Person;
import neo.xredsys.api.Publication;
import neo.xredsys.api.RelationLoader;
import neo.xredsys.api.Section;
import neo.xredsys.api.fetcher.SectionFetcher;
import neo.xredsys.content.SectionManager;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.Complex;
import neo.xredsys.content.type.Enumeration;
import neo.xredsys.content.type.Field;
import neo.xredsys.content.type.Option;
import neo.xredsys.content.type.TypeManager;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PresentationArticleImpl extends AbstractPresentationArticle {

    /**
     * The logger uses the PresentationArticle interface's category, so log settings for that
     * interface control what this class prints.
     */
    protected static transient Logger LOGGER = Logger
	    .getLogger(PresentationArticle.class);

    private static final String EMPTY = "";

    /**
     * A single gzipped empty value, reused by the field loader for every unknown field in gzip
     * mode.
     */
    private final static GZIPString EMPTY_GZIPPED = new GZIPString(EMPTY);

    /**
     * Value in milliseconds. A variant whose last successful home-section check is younger than
     * this skips the lookup in isCurrentHomeSectionStillValid. The field is public, static and
     * assignable, so a change applies to every instance at once.
     */
    public static int mHomeSectionValidationTimeout = 60000; // sixty seconds

    /**
     * All API access goes through getAPIArticle, which reads this holder. Variants copy the same
     * holder reference from their owner.
     */
    private WeakReferenceHolder mAPIArticleHolder;

    private Timestamp mActivateDate;
    /**
     * Each date has a Timestamp plus a synchronized map of formatted strings, keyed by format and
     * locale and filled by getDateFromMap. Variants share these maps with the owner.
     */
    private Map mapActivateDate;

    private int mArticleId;
    private String mArticleTypeName;

    private WeakReferenceHolder mAuthor;
    /**
     * mAuthor holds the first author, or null when there are none. mAuthors holds every author.
     * Both are set by initializeAuthors and shared with variants.
     */
    private List mAuthors;

    // All dates
    private Timestamp mCreationDate;
    private Map mapCreationDate;

    private Timestamp mExpireDate;
    private Map mapExpireDate;

    private Timestamp mFirstPublished;
    private Map mapFirstPublished;

    /**
     * For the owner this is the API home section id. For a variant it is the object id of the
     * section key the variant was built from.
     */
    private int mHomeSectionId;
    private WeakReferenceHolder mHomeSection;
    /**
     * Stays on the owner's home section in every variant. findSectionInPublication uses it to look
     * for a shadow in another publication.
     */
    private WeakReferenceHolder mOwnerHomeSection;

    private Timestamp mLastModified;
    private Map mapLastModified;

    private int mLayoutId;
    private int mPriority;

    /** The publication where this article lives */
    private transient Publication mPublication;
    /**
     * The owner publication for the owner; the publication of the section key for a variant.
     * getArticleInPub and the validity check compare against it.
     */
    private int mPublicationId;

    private Timestamp mPublishDate;
    private Map mapPublishDate;

    private URI mRelativeUrl;

    /**
     * Derived from mSectionsList by updateSectionKeys, together with mInSection. Both must be
     * rebuilt whenever the list is replaced, because findSectionInPublication and inSection read
     * them.
     */
    private IOHashKey[] mSectionKeys;
    /**
     * Filled from the API article's sections in initializeSections and shared by reference with
     * variants.
     */
    private WeakPresentationList mSectionsList;
    
    private String mSource, mSourceId;

    private Timestamp mStateChange;
    private Map mapStateChange;

    private String mTitleField;

    /**
     * mIsLive is evaluated once in the constructor against mNow. isLive() returns that snapshot
     * and does not recompute it.
     */
    private boolean mIsAgreementRequired, mIsLive;
    private WeakReferenceHolder mAgreementInfo;

    private IOHashKey mHashKey;
    private String mStateName;

	/**
	 * Loads API articles by id. Related-article and summary lookups use it, and variants reuse the
	 * owner's instance.
	 */
	private AbstractFetcher<Article> mAPIArticleFetcher;

    private transient ArticleType mArticleType;

    private List<PresentationRelation> relatedPersons;

    // This is used by the article with which the get*Article methods are
    // called
    private List<PresentationRelation> relatedArticles;

    // This is the complete list
    private List<PresentationRelation> relatedObjects;

    /**
     * PART-OF summaries keyed by their synthetic id, kept only when the target article passes
     * isPreviewable.
     */
    private Map<String, PresentationElement> mInlineElements;

    /**
     * Ids of the sections the article belongs to. inSection answers from this set after resolving
     * shadows.
     */
    private TIntHashSet mInSection;

    /** Only the owner (the first decorator) gets invalidated */
    private boolean mIsOwner = true;

    /**
     * Maps a publication id to the decorated article served there.
     * decorateArticleAndAddToInternalStructures fills it, and getArticleInPub removes entries that
     * fail validation. The owner itself can be stored here when a publication has no section for
     * it.
     */
    private TIntObjectHashMap<PresentationArticle> mInPublications; // The
									    // decorators

    private boolean mGzipMode;

    /**
     * Stays 100 when the threshold feature is absent or not numeric, because NumberUtils.toInt
     * falls back to its default. The value is handed to the field translator.
     */
    private int mGzipThreshold = 100;

    /**
     * The absolute last time the validity of the article's home section was
     * checked.
     *
     */
    private long mLastTimeHomeSectionsWereValidated = 0;

    /**
     * Upper-cased names of the article type's fields, or an empty list when the type is missing.
     * Variants share the same list object.
     */
    private List<String> mFieldNames;

    /**
     * Keys are lower-cased field names. Both fields are transient and are rebuilt by initFields in
     * each constructor and in readObject.
     */
    private transient LoadingCache<String, PresentationProperty<?>> mFieldsCache;
    private transient Map<String, PresentationProperty<?>> mFields;

    /**
     * Handed to the field translator so it can turn an IOHashKey into an external URI.
     */
    private URIHashKeyTranslator mPresentationArticleURITranslator;

    /**
     * Content-summary areas keyed case-insensitively by relation type, built by
     * findContentSummaries.
     */
    private Map<String, PresentationElement> mPresentationElements;

    /**
     * The owner gets its tags from the presentation loader; a variant holds an unmodifiable copy
     * of the owner's list.
     */
    private List<PresentationTag> mTagList;

    private boolean mPreview;

    private String mPreviewToken;

    /**
     * One time evaluation of the decision wheter or not this article should be
     * live.
     */
    private Date mNow;

    /**
     * If this flag is true, all related articles that are not deleted are
     * treated as previewable, not only the published ones.
     */
    private boolean mPreviewAll;

    /**
     * Sets no state: every field keeps its Java default until something else assigns it.
     */
    PresentationArticleImpl() {
    }

    /**
     * Casts the manager to ApplicationArticlePresentationManager, so any other implementation
     * fails with ClassCastException. It then delegates with no evaluation time and preview-all
     * turned off.
     */
    public PresentationArticleImpl(Article pApiArticle, 
            PresentationLoader pPresentationLoader,
            ArticlePresentationManager pArticlePresentationManager) {
        this(pApiArticle, pPresentationLoader,
                (ApplicationArticlePresentationManager)pArticlePresentationManager,
                null, false);
    }

    PresentationArticleImpl(
        Article pApiArticle,
        PresentationLoader pPresentationLoader,
        ApplicationArticlePresentationManager pArticlePresentationManager,
        Date pNow,
        boolean pPreviewAll) {

        // Validate.notNull throws IllegalArgumentException with the given message, before any
        // state is set.
        Validate.notNull(pApiArticle, "API article may not be null");
        Validate.notNull(pPresentationLoader, "Presentation loader may not be null");
        Validate.notNull(
                pArticlePresentationManager,
                "Article presentation manager may not be null");

        // Stored before any liveness check, because isLive(Article), the related-article search
        // and mIsLive all read mNow.
        mPreviewAll = pPreviewAll;
        mNow = pNow;

        mPreview = pApiArticle.isPreview();
        mPreviewToken = pApiArticle.getPreviewToken();

        // Must exist before findRelatedArticles and the two summary searches, which load
        // referenced articles through it.
        mAPIArticleFetcher =
            new PublishedArticleVariantFetcher();
        mAPIArticleHolder = new WeakReferenceHolder(pApiArticle, mAPIArticleFetcher);

        // This publication is read only for the gzip features. mPublication is fetched separately
        // a few lines further down.
        Publication p = getObjectLoader().getPublicationById(
		pApiArticle.getOwnerPublicationId());

        if (LOGGER.isDebugEnabled()) {
		LOGGER.debug("Creating instance of PresentationArticleImpl for "
			+ "article ID " + pApiArticle);
        }

        // Gzip mode defaults to false when the publication does not set the feature.
        mGzipMode = StringUtil.getBoolean(
            p.getFeature("article.presentation.gzip"), false);
        mGzipThreshold = NumberUtils.toInt(
            p.getFeature("article.presentation.gzip.threshold"), 100);

        mActivateDate = pApiArticle.getActivateDate();
        mapActivateDate = Collections.synchronizedMap(new HashMap());

        mArticleId = pApiArticle.getId();

        // Without an article type the type name becomes empty and the title field stays null. The
        // field loader then falls back to empty values, because it requires mArticleType.
        mArticleType = pApiArticle.getArticleType();
        if (mArticleType != null) {
            mArticleTypeName = mArticleType.getName();
            mTitleField = mArticleType.getTitle();
        } else {
            LOGGER.warn("ArticleType not defined for article with id "
                    + pApiArticle.getId() + "!");
            mArticleTypeName = "";
        }
        // Only creates the lazy cache; no field value is loaded here.
        initFields();

        mCreationDate = pApiArticle.getCreationDate();
        mapCreationDate = Collections.synchronizedMap(new HashMap());

        mExpireDate = pApiArticle.getExpireDate();
        mapExpireDate = Collections.synchronizedMap(new HashMap());

        mFirstPublished = pApiArticle.getFirstPublished();
        mapFirstPublished = Collections.synchronizedMap(new HashMap());

        mHomeSectionId = pApiArticle.getHomeSectionId();

        // Both holders start from the same API home section. Variants replace mHomeSection and
        // keep mOwnerHomeSection.
        mHomeSection = new WeakReferenceHolder(
            pApiArticle.getHomeSection(), new SectionFetcher());
        
        mOwnerHomeSection = new WeakReferenceHolder(
            pApiArticle.getHomeSection(), new SectionFetcher());

        mLastModified = pApiArticle.getLastModified();
        mapLastModified = Collections.synchronizedMap(new HashMap());

        mLayoutId = pApiArticle.getLayoutId();
        mPriority = pApiArticle.getPriority();

        mPublicationId = pApiArticle.getOwnerPublicationId();
        mPublication = getObjectLoader().getPublicationById(
		mPublicationId);

        mPublishDate = pApiArticle.getPublishDate();
        mapPublishDate = Collections.synchronizedMap(new HashMap());

        mRelativeUrl = pApiArticle.getRelativeURI();

        mSource = pApiArticle.getSource();
        mSourceId = pApiArticle.getSourceId();

        mStateChange = pApiArticle.getStateChange();
        mapStateChange = Collections.synchronizedMap(new HashMap());

        // If getAgreementInfo throws NoSuchObjectException, mAgreementInfo stays null. If only
        // isAgreementRequired throws, the holder is kept. In both cases agreement is treated as
        // not required.
        try {
            mAgreementInfo = new WeakReferenceHolder(
                pApiArticle.getAgreementInfo(),
                    new AbstractFetcher() {
                        public Object getImpl(int pId) {
                            return getObjectLoader().getAgreementInfo(pId);
                        }
                    });

            mIsAgreementRequired = pApiArticle.isAgreementRequired();
        } catch( NoSuchObjectException nsoe ) {
            LOGGER.warn( nsoe.getMessage() );
            if( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "", nsoe );
            }

            mIsAgreementRequired = false;
        }

        // A single evaluation at mNow; later calls to isLive() return this value.
        mIsLive = pApiArticle.isLive( mNow );

	mStateName = pApiArticle.getState().getName();

	mHashKey = pApiArticle.getHashKey();

        // Names are upper-cased to match the loader, which also upper-cases each key before
        // looking up the field.
        mFieldNames = new ArrayList<>();
        for (Field field : mArticleType != null ? mArticleType.getFields() : new Field[0]) {
            mFieldNames.add(field.getName().toUpperCase());
        }

	// Reads the authors through getAPIArticle, so the holder assigned above must already be set.
	initializeAuthors();

	IORelation[] referredEntities = pApiArticle.getReferredEntities();

	relatedPersons = new ArrayList<>();

        // Only relations whose right side has object type 9 become PresentationRelationPersonImpl;
        // every other type is ignored here. An exception on one relation is logged, and the loop
        // moves on to the rest.
        for (IORelation entity : referredEntities) {
            try {
                int type = entity.getRight().getObjectType();

                switch (type) {
                    case 9: {
                        relatedPersons.add(
                            new PresentationRelationPersonImpl(entity));
                        break;
                    }

                    default:
                        break;
                }
            } catch (Exception pCaught) {
                LOGGER.error( "Error in creating related '" + entity + "'",
                    pCaught );
            }
        } // iterator over relations

        // Reads relations from getAPIArticle rather than from pApiArticle, and resolves them for
        // the owner publication.
        relatedArticles = findRelatedArticles(pApiArticle.getOwnerPublicationId());

        // relatedObjects has to be complete before findContentSummaries runs further down, because
        // its hash keys decide which summaries count as published. Collections.sort is stable, so
        // at equal priority persons stay ahead of articles.
        relatedObjects = new ArrayList<>();
        relatedObjects.addAll(relatedPersons);
        relatedObjects.addAll(relatedArticles);
        relatedObjects = sortAndMakeImmutableRelationsList(relatedObjects);

        // Sorted only after being copied into relatedObjects, since the combined list is a
        // separate list.
        relatedPersons = sortAndMakeImmutableRelationsList(relatedPersons);

        mInlineElements = Collections.unmodifiableMap(
                findInlineSummaries(pApiArticle));
        mPresentationElements = Collections.unmodifiableMap(
                findContentSummaries(pApiArticle, pApiArticle.getOwnerPublicationId()));

        mInPublications = new TIntObjectHashMap();

        mPresentationArticleURITranslator = new PresentationArticleURITranslator();

	// Fills mSectionsList, mSectionKeys and mInSection. findSectionInPublication and inSection
	// depend on all three.
	initializeSections();

        mTagList = pPresentationLoader.getTagsForArticle(pApiArticle);
    } // contructor

    /**
     * For each PART-OF summary it parses the href into an IOHashKey and loads that article. The
     * summary is kept under its synthetic id when the article is previewable; a duplicate id
     * overwrites the earlier entry.
     */
    private Map<String, PresentationElement> findInlineSummaries(
            Article pApiArticle) {

        Map<String, PresentationElement> inlineSummaries = new HashMap<>();

        for (ContentSummary summary : pApiArticle.getContentSummaries(
                                                "PART-OF")) {
            // key stays null when valueOf throws, so the debug message then prints null.
            IOHashKey key = null;
            try {
                key = IOHashKey.valueOf(summary.getContentLink().getHref());
                Article article = mAPIArticleFetcher.get(key.getObjectId());
                if (isPreviewable(article)) {
                    String id = summary.getSyntheticID().toString();
                    // Bound to getPublicationId(). The owner constructor and the variant
                    // constructor both set mPublicationId before calling this method.
                    inlineSummaries.put(
                        id, new PresentationContentSummaryElement(summary,
                                                        getPublicationId()));
                }
            } catch (NoSuchObjectException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Article '" + key + "' does not exist. " +
                                "Will not be added as an inline relation");
                }
            } catch (IllegalArgumentException e) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Relation to the article '" + key + "' is not " +
                            "resolved yet. Will not be added as an inline relation");
                }
            }
        }
        return inlineSummaries;
    }

    /**
     * Builds a variant for the publication of pSectionKey. Most fields and caches are copied from
     * pa by reference, so date formats and loaded fields are shared. Gzip settings, home section,
     * publication id, related articles, summaries and tags are worked out again, and the variant
     * is marked as not the owner.
     */
    public PresentationArticleImpl(PresentationArticleImpl pa, IOHashKey pSectionKey) {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(
		"Article " + pa.mArticleId + " enabled in new "
		+ "publication because of section " + pSectionKey);
        }

        mAPIArticleFetcher = pa.mAPIArticleFetcher;
        mPreview = pa.mPreview;
        mPreviewToken = pa.mPreviewToken;
        mAPIArticleHolder = pa.mAPIArticleHolder;
        Article apiArticle = (Article) mAPIArticleHolder.get();

        Publication p = getObjectLoader().getPublicationById(
		pSectionKey.getPublicationId());

        initFields();

        //grab the settings from the destination publication
        if (StringUtil.getBoolean(
            p.getFeature("article.stylesheet.perpublication"), false)
        ) {
            mGzipMode = StringUtil.getBoolean(
                p.getFeature("article.presentation.gzip"), false);
        } else {
            mGzipMode = pa.mGzipMode;
        }
        mGzipThreshold = NumberUtils.toInt(
            p.getFeature("article.presentation.gzip.threshold"), 100);

        // The fields shared
        mActivateDate = pa.mActivateDate;
        mapActivateDate = pa.mapActivateDate;

        mArticleId = pa.mArticleId;
        mArticleType = pa.mArticleType;
        mArticleTypeName = pa.mArticleTypeName;

        mCreationDate = pa.mCreationDate;
        mapCreationDate = pa.mapCreationDate;

        mExpireDate = pa.mExpireDate;
        mapExpireDate = pa.mapExpireDate;

        mFirstPublished = pa.mFirstPublished;
        mapFirstPublished = pa.mapFirstPublished;

        mLastModified = pa.mLastModified;
        mapLastModified = pa.mapLastModified;

        mLayoutId = pa.mLayoutId;
        mPriority = pa.mPriority;

        mPublishDate = pa.mPublishDate;
        mapPublishDate = pa.mapPublishDate;

        mRelativeUrl = pa.mRelativeUrl;

        mSource = pa.mSource;
        mSourceId = pa.mSourceId;

        mStateChange = pa.mStateChange;
        mapStateChange = pa.mapStateChange;

        mTitleField = pa.mTitleField;

        mAgreementInfo = pa.mAgreementInfo;
        mIsAgreementRequired = pa.mIsAgreementRequired;

        mIsLive = pa.mIsLive;

        mAuthor = pa.mAuthor;
        mAuthors = pa.mAuthors;

        relatedPersons = pa.relatedPersons;

        mHashKey = pa.mHashKey;
        mStateName = pa.mStateName;

        mNow = pa.mNow;
        mPreviewAll = pa.mPreviewAll;

        // Section data is shared, so a variant sees exactly the owner's section list, keys and
        // membership set.
        mSectionKeys = pa.mSectionKeys;
        mInSection = pa.mInSection;
        mSectionsList = pa.mSectionsList;

        mOwnerHomeSection = pa.mOwnerHomeSection;
        
        // The variant's home section is the given section, fetched by id and publication through a
        // new SectionFetcher holder.
        mHomeSectionId = pSectionKey.getObjectId();
        mPublicationId = pSectionKey.getPublicationId();

        mHomeSection = new WeakReferenceHolder(
            mHomeSectionId, 
            mPublicationId,
            new SectionFetcher());
        // mPublication is copied from the owner. getPublication therefore returns the owner's
        // publication, while getPublicationId returns the section's publication.
        mPublication = pa.mPublication;

        // Ownership of this article
        mIsOwner = false;

        mFieldNames = pa.mFieldNames;

        // This replaces the cache created by initFields above with the owner's cache, so loaded
        // field values are shared. mFields.get reads mFieldsCache each time it is called, so it
        // uses the shared cache.
        mFieldsCache = pa.mFieldsCache;
        mPresentationArticleURITranslator  = new PresentationArticleURITranslator();

        // Related articles are resolved for the destination publication, while relatedPersons is
        // reused from the owner. relatedObjects is rebuilt before findContentSummaries, which
        // reads it.
        relatedArticles = findRelatedArticles(pSectionKey.getPublicationId());

        relatedObjects = new ArrayList<>();
        relatedObjects.addAll(relatedPersons);
        relatedObjects.addAll(relatedArticles);
        relatedObjects = sortAndMakeImmutableRelationsList(relatedObjects);

        mInlineElements = Collections.unmodifiableMap(
                findInlineSummaries(pa.getAPIArticle()));

        mPresentationElements = Collections.unmodifiableMap(
                findContentSummaries(apiArticle, pSectionKey.getPublicationId()));

        // Copied into a new list: a null list on the owner gives an empty, unmodifiable tag list.
        List<PresentationTag> tags = new ArrayList<>();
        if( pa.mTagList != null ) {
            tags.addAll( pa.mTagList );
        }
        mTagList = Collections.unmodifiableList( tags );
    } // contructor

    /**
     * Builds a cache whose loader is ArticleFieldEntryCreator. mFields lower-cases the key on get
     * and routes it through mFieldsCache, returning null when the loader throws. For example,
     * get("Title") loads key "title", which the loader upper-cases to "TITLE".
     */
    void initFields() {
        mFieldsCache =
            CacheBuilder.newBuilder().build(new ArticleFieldEntryCreator());
        mFields = new MapDecorator<String, PresentationProperty<?>>(
                mFieldsCache.asMap()) {
            @Override
            public PresentationProperty<?> get(Object pKey) {
                try {
                    return mFieldsCache.get(
                            ((String) pKey).toLowerCase());
                } catch (ExecutionException pCaught) {
                    return null;
                }
            }
        };
    }

    public String getPreviewToken() {
	return mPreviewToken;
    }

    public boolean isPreview() {
	return mPreview;
    }

    /**
     * Fetched from IOAPI on every call rather than kept in a field.
     */
    ObjectLoader getObjectLoader() {
	return IOAPI.getAPI().getObjectLoader();
    }

    RelationLoader getRelationLoader() {
	return IOAPI.getAPI().getRelationLoader();
    }

    /**
     * Takes all the content summaries' relations and creates presentation
     * content summaries out of them.
     *
     * @param pApiArticle
     * @param pPubId 
     * @return Map a map of presentation elements containing all the summaries
     */
    protected Map<String, PresentationElement> findContentSummaries(
            Article pApiArticle,
            int pPubId) {
        // TODO very bad performance with all the creating and removing, fix
        // with a bulk-fetch of all publishded relations in one query

        Map<String, List<ContentSummary>> summaries =
                pApiArticle.getContentSummaries();

        // The hash keys of relatedObjects act as the set of published targets. relatedObjects must
        // therefore be assigned before this method runs.
        Set<IOHashKey> publishedObjects = new HashSet<>();
        for (PresentationRelation relatedObject : relatedObjects) {
            publishedObjects.add(relatedObject.getHashKey());
        }

        // Map with case insensitive keys
        Map<String, PresentationElement> presentationMap =
                new CaseInsensitiveMap();

        // Every relation type gets a PresentationArea, even one whose summaries were all filtered
        // out.
        for (Map.Entry<String, List<ContentSummary>> entry :
                                                summaries.entrySet()) {
            List<PresentationElement> elements =
                        new ArrayList<>();

            for (ContentSummary summary : entry.getValue()) {
                try {
                    IOHashKey hashKey = IOHashKey.valueOf(
                                summary.getContentLink().getHref());
                    Article article = mAPIArticleFetcher.get(
                            hashKey.getObjectId());

                    // Deleted targets are dropped even when mPreviewAll is set.
                    if ("deleted".equalsIgnoreCase(
                            article.getState().getName())) {
                        continue;
                    }

                    // Any other target is kept only in preview-all mode or when it is among the
                    // related objects. For example, a summary pointing at an article that is not
                    // live and was not related is dropped unless preview-all is on.
                    if (mPreviewAll || publishedObjects.contains(hashKey)) {
                        // use the passed publication id to get
                        // the article in correct variant
                        elements.add(
                            new PresentationContentSummaryElement(summary,
                                                        pPubId));
                    }
                } catch (IllegalArgumentException|NoSuchObjectException e) {
                    // A malformed href (IllegalArgumentException) or a missing article is logged
                    // at warn, and that single summary is skipped.
                    LOGGER.warn("Article with id=" + pApiArticle.getId() +
                            " has a reference to a non existing article with href=" +
                            summary.getContentLink().getHref() +
                            ". Possible causes might be either a failing import or that the" +
                                " referred object has not been imported yet");
                }
            }
            presentationMap.put(entry.getKey(),
                            new PresentationArea(entry.getKey(), elements, null, pPubId));
        }
        // Lookups ignore case, so "Related" and "related" find the same area. Keys that differ
        // only in case overwrite one another when inserted.
        return Collections.unmodifiableMap(presentationMap);
    }

  /**
   * This method will populate the list of relatedArticles with all
   * PresentationRelationArticleImpls
   *
   * @param pubId
   * @return List of relatedArticles list
   */
  protected List<PresentationRelation> findRelatedArticles(int pubId) {
    List<PresentationRelation> relatedArticles = new ArrayList<>();

    // When the holder yields null there are no relations, and the method returns the empty list.
    Article apiArticle = getAPIArticle();

    List<IORelation> relations = new ArrayList<>();

    // NullCheck the API Article
    if (apiArticle != null) {
      // Let's get all of the article relations from the article
      relations = getRelations(apiArticle);
    }

    // Check if there are any relations
    if( relations.isEmpty() ) {
      // Returning early skips the publication feature lookup. The returned empty list is
      // immutable.
      return Collections.emptyList();
    }

    // Check if cross related articles is possible
    String allRelatedArticles = getObjectLoader().getPublicationById(pubId)
                .getFeature("relation.articles"+
                            ".includeCrossRelatedArticles");
    // Cross-related articles are included when the feature is absent.
    boolean includeAllRelated =
                StringUtil.getBoolean(allRelatedArticles, true);

    for( IORelation relation : relations ) {
      IOHashKey hashKey = relation.getRight();

      // Only relations with right-side object type 1 are handled here.
      if( hashKey.getObjectType() != 1 ) {
        // Skip if relation is not an article
        continue;
      }

      try {
        //Get related article
        Article art =
                mAPIArticleFetcher.get(hashKey.getObjectId());

        // Check that the related article is live at this publication
        if( isLive(art) ) {
          // With a local home section in pubId, the relation is bound to pubId. Otherwise it is
          // bound to the related article's owner publication, but only when cross-related articles
          // are allowed. For example, for pubId 5 and an article owned by publication 3 with no
          // section in 5: it is included under 3 by default, and dropped when the feature is
          // "false".
          Section sec = art.getLocalHomeSection(pubId);

          // Check if current publication has a local section for the related
          // article
          if(sec != null) {
            // This article should be included
            relatedArticles.add(
                    new PresentationRelationArticleImpl(relation, pubId));
          } else if (includeAllRelated) {
            // No local home section
            // Include all related articles
            // Default to its owner publication id
            relatedArticles.add(
                new PresentationRelationArticleImpl(relation,
                    art.getOwnerPublicationId()));
          }
        }
      } catch (NoSuchObjectException e) {
          // A related article that cannot be found is logged at debug only and left out.
          LOGGER.debug(
                  "Could not find the related article: " +
                  hashKey);
      }
    }
    // The result is sorted by ascending priority and wrapped as unmodifiable.
    return sortAndMakeImmutableRelationsList(relatedArticles);
  }

  private boolean isLive(Article pArticle) {
    // True if the article is live at the stored mNow, or if both this article and the other one
    // are previews.
    return pArticle.isLive(mNow) ||
            (isPreview() && pArticle.isPreview());
  }

  private boolean isLive(PresentationArticle pArticle) {
    // Uses the other presentation article's own liveness snapshot instead of re-evaluating it at
    // mNow.
    return pArticle.isLive() ||
            (isPreview() && pArticle.isPreview());
  }

  /**
   * An article is previewable if it is live, or if all articles are
   * previewed and it is not deleted.
   */
  private boolean isPreviewable(Article pArticle) {
      // A non-deleted article that is not live passes only when mPreviewAll is set. A deleted
      // article passes only when it is itself live under isLive.
      return (mPreviewAll && !"deleted".equalsIgnoreCase(
                                            pArticle.getState().getName())) ||
                      isLive(pArticle);
  }

  /**
   * @see #isPreviewable(Article)
   */
  private boolean isPreviewable(PresentationArticle pArticle) {
      return (mPreviewAll && !"deleted".equalsIgnoreCase(
                                                pArticle.getStateName())) ||
                      isLive(pArticle);
  }

    public IORelationContentSummaryConverter getContentSummaryConverter() {
        // Returns the shared default converter from its static accessor on every call.
        return DefaultIORelationContentSummaryConverter.getContentSummaryConverter();
    }

    /**
     * Flattens the summaries of every relation type into IORelations, passing this article's hash
     * key and the relation type to the converter. A null article gives an empty mutable list.
     */
    private List<IORelation> getRelations(Article pApiArticle) {
        List<IORelation> relations = new ArrayList<>();
        if (pApiArticle != null) {
            Map<String, List<ContentSummary>> contentSummaries =
                                pApiArticle.getContentSummaries();
            for (String relationType : contentSummaries.keySet()) {
                IORelationContentSummaryConverter summaryConverter =
                                                getContentSummaryConverter();
                relations.addAll(summaryConverter
                                        .convertContentSummaryListToIORelations(
                        pApiArticle.getHashKey(),
                        relationType,
                        contentSummaries.get(relationType)));
            }
        }
        return relations;
    }

  private List<PresentationRelation> sortAndMakeImmutableRelationsList(
          List<PresentationRelation> pRelation) {
    // Sorts the list passed in, so the caller's list is reordered, and then returns an
    // unmodifiable view of that same list.
    Collections.sort( pRelation, new PriorityComparator() );

    return Collections.unmodifiableList( pRelation );
  }

  private class PriorityComparator
	    implements Comparator<PresentationRelation> {
		public int compare( PresentationRelation pRelation1,
			PresentationRelation pRelation2 ) {
		    // Ascending priority: priorities 3 and 1 compare as 2, so the relation with priority 1
		    // comes first.
		    return pRelation1.getPriority() - pRelation2.getPriority();
		}
    }


    PresentationArticle internalAddToPublicationViaSection( IOHashKey section,
	    ApplicationArticlePresentationManager pArticlePresentationManager ) {

        if (LOGGER.isDebugEnabled()) {
		LOGGER.debug("Adding article " + mArticleId
			+ " to internal structure, because of section "
			+ section);
        }
        // Builds a variant bound to the section, then decorates it and stores it under the
        // section's publication.
        return decorateArticleAndAddToInternalStructures(
		section.getPublicationId(), pArticlePresentationManager,
		new PresentationArticleImpl(this, section));

    } // addToPublicationViaSection



    private PresentationArticle decorateArticleAndAddToInternalStructures(
	int pPublicationId,
	ApplicationArticlePresentationManager pArticlePresentationManager,
	PresentationArticle pPai) {
        if (LOGGER.isDebugEnabled()) {
		LOGGER.debug("Decorating article and adding to internal"
			+ " structures.");
        }

        // The decorated result, not the argument, is the object stored in mInPublications and
        // returned.
        pPai = pArticlePresentationManager.decorate(pPai);

        mInPublications.put( pPublicationId, pPai );
        return pPai;
    } // decorateArticleAndAddToInternalStructures

    /**
     * Will return the decorated or undecorated version of <i>this</i>
     * presentation article depending on whether a find home section can be
     * ascertained or not.
     */
    PresentationArticle getArticleInPub( int publicationId,
	    ApplicationArticlePresentationManager pArticlePresentationManager ) {

        if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Fetching article " + mArticleId
			+ " from publication " + publicationId);
        }

        // In its own publication the owner is returned undecorated and is never cached.
        if( publicationId == mPublicationId ) {
            return this;
        }

        PresentationArticle p = mInPublications.get( publicationId );

        if( p != null ) {
                LOGGER.debug("Found it in my cache.  Verifying its "
			+ "integrity.");
            PresentationArticleImpl pai;
            // A cached entry may be wrapped by a decorator. The undecorated article is cast to
            // PresentationArticleImpl to reach its private validity check.
            if( p instanceof PresentationArticleDecorator ) {
                pai = (PresentationArticleImpl)
			((PresentationArticleDecorator) p)
				.getUndecoratedArticle();
            } else {
                pai = (PresentationArticleImpl) p;
            }

            // A variant checks its own section. This owner, cached for lack of a section there, stays
            // only while the publication still has none.
            if( pai == this ? findSectionInPublication( publicationId ) == null : pai.isStillValid() ) {
                return p;
            } else {
                LOGGER.info( new StringBuilder()
                        .append( "Integrity of article " )
                        .append( mArticleId )
                        .append( " was breached for publication " )
                        .append( publicationId )
                        .append( ".  " )
                        .append( "Looking for new home section scratch." )
                        .toString());
                // The stale entry is removed, and the lookup below then builds a replacement.
                mInPublications.remove(publicationId);
                // fall through to "try section"
            }
        }

        IOHashKey section = findSectionInPublication(publicationId);

        // Without a section, the owner itself is decorated and cached for that publication, so it
        // keeps its original home section and URL there. With a section, a new variant is built.
        if (section == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug( "No local home section in publication "
			+ publicationId
                        + " found for article " + getArticleId()
			+ ". Defaulting to the articles original "
			+ "home section." );
            }
            return decorateArticleAndAddToInternalStructures(publicationId,
			pArticlePresentationManager, this);
        } else {
            return internalAddToPublicationViaSection(section,
		    pArticlePresentationManager);
        }
    } // getArticleInPub

    /**
     * Will verify whether the cache of this presentation article is in line with
     * the local state (will compare the last known section with the one
     * available
     */
    private boolean isStillValid() {
	// Validity currently depends only on the home-section check.
	return isCurrentHomeSectionStillValid();
    }

    /**
     * Checks if <i>this</i> presentation article still exist in the publication
     * that already adopted the article and has a cache of this object.
     */
    private boolean isCurrentHomeSectionStillValid() {

	// Checks are throttled. For example, with a timeout of 60000 and a last success at 100000, a
	// call at 130000 (age 30000) returns true without a lookup, while a call at 170000 does the
	// lookup. The starting value of 0 means the first call always looks up.
	long now = System.currentTimeMillis();
	long age = now - mLastTimeHomeSectionsWereValidated;

	if( age < mHomeSectionValidationTimeout ) {
	    return true;
	}

        // Searches this instance's own publication. For a variant that is the publication of its
        // section.
        IOHashKey newHomeSection = findSectionInPublication(mPublicationId);

        if (newHomeSection == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug( new StringBuilder()
                        .append( "Article " ).append(mArticleId)
                        .append( " was until recently available in " )
                        .append(mPublicationId)
			.append( " but has been removed. " )
                        .append( "The cache will be updated accordingly." )
                        .toString());
            }
            return false;
        }

        // Valid only when the section found is still mHomeSectionId. A move to another section
        // makes getArticleInPub build a new variant.
        if( newHomeSection.getObjectId() != mHomeSectionId ) {
            if( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( new StringBuilder()
                        .append( "Article " ).append(mArticleId)
                        .append( " was until recently available in " )
                        .append(mPublicationId).append( " via section " )
                        .append(mHomeSectionId)
			.append( " but the article has now moved " )
			.append( " to section " )
                        .append(newHomeSection.getObjectId())
			.append( ". " )
                        .append( "The cache will be updated accordingly." )
                        .toString());
            }
            return false;
        }

	// The timestamp is updated only on success, so a failed check is repeated on the next call.
	mLastTimeHomeSectionsWereValidated = now;
        return true;
    } // isCurrentHomeSectionStillValid

    /**
     * Will find a section in <code>publicationId</code> and return an
     * IOHashKey of that, or <code>null</code> if non was found.
     */
    private IOHashKey findSectionInPublication(int pPublicationId) {

	if( LOGGER.isDebugEnabled() ) {
	    LOGGER.debug(
		    "Looking for home section of article " + mArticleId
		    + " in publication " + pPublicationId
		    + " (BTW: I am from publication " + mPublicationId +
		    ")");
	}

	// Lookup order, first match wins: the API's local home section, then an explicitly linked
	// section in the publication, then a shadow of the owner's home section, then a shadow of any
	// linked section. If none matches, the result is null.
	Section localHomeSection = getAPIArticle().getLocalHomeSection(
		pPublicationId);

	if( localHomeSection != null ) {
	    return localHomeSection.getHashKey();
	}


	// mSectionKeys must already be filled by initializeSections or readObject; otherwise this loop
	// would dereference null.
	IOHashKey[] sections = mSectionKeys;

	// First, try to see whether any of the article's linked sections are in the publication.
	for( IOHashKey section : sections ) {
	    if( section.getPublicationId() == pPublicationId ) {
		if( LOGGER.isDebugEnabled() ) {
		    LOGGER.debug( "Explicitly published to section " + section );
		}
		return section;
	    }
	}

        // Well, what about the article's original, currently home section ?
        IOHashKey myHomeSection = new IOHashKey(2,
                mOwnerHomeSection.getObjectId(),
                mOwnerHomeSection.getOwnerPublicationId());

        IOHashKey result = findShadowOfSectionInPublication(
	    myHomeSection, pPublicationId );
        if( result != null ) {
            if( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "Found local shadow of the article's home "
		    + "section: " + result );
            }
            return result;
        }


	// Still nothing : this is getting desperate :
	// Let's go looking for shadows of the sections
	// that the article has been manually adopted to.

	for( IOHashKey section : sections ) {
	    result = findShadowOfSectionInPublication(section, pPublicationId);
	    if( result != null ) {
		if( LOGGER.isDebugEnabled() ) {
		    LOGGER.debug(
			"Found local shadow of one of the article's "
			+ sections.length + " section(s): " + result );
		}
		return result;
	    }
	}

	// Give up (for now)

	if( LOGGER.isInfoEnabled() ) {
	    LOGGER.info(
		"Looking for home section of article " + mArticleId
		+ " in publication " + pPublicationId
		+ ": Article isn't available in this publication." );
	}

	return null;

    }

    /**
     * Will find the section in the given publication that is a shadow of the
     * argument section, or <code>null</code> if there is none.
     */
    private IOHashKey findShadowOfSectionInPublication(
	IOHashKey pSection, int pPublicationId) {

	// Asks the relation loader for the virtual sections whose source is pSection. A null array is
	// treated as having no shadows.
	IOHashKey[] shadows = getRelationLoader().getVirtualSectionsForSource(
	    pSection);
	if( shadows != null ) {
	    for( IOHashKey shadow : shadows ) {
		if( pPublicationId == shadow.getPublicationId() ) {
		    // The first shadow in the target publication is returned as a new key with object type
		    // 2 and that publication id.
		    IOHashKey result = new IOHashKey(
			2, shadow.getObjectId(), pPublicationId);

		    if( LOGGER.isDebugEnabled() ) {
			LOGGER.debug(
			    "Section " + pSection + " has a shadow in "
			    + "publication " + pPublicationId + ": "
			    + result );
		    }
		    return result;
		}
	    }
	}

	if( LOGGER.isDebugEnabled() ) {
	    LOGGER.debug(
		"Section " + pSection + " does not have a shadow in "
		+ "publication " + pPublicationId + "." );
	}

	return null;

    }

    private void initializeAuthors() {
	// A null or empty author array gives a holder for null and an empty list. Otherwise the first
	// author is held separately, and every author goes into the list with the same PersonFetcher.
	Person[] authors = getAPIArticle().getAuthors();
	PersonFetcher personFetcher = new PersonFetcher();

	mAuthor = new WeakReferenceHolder(
		(authors == null || authors.length <= 0)
			? null
			: authors[0], personFetcher);
	mAuthors = new WeakPresentationList(personFetcher);
	if (authors != null) {
            for (Person author : authors) {
                mAuthors.add(author);
            }
	}
    }

    // ----------------------------------------------------------------------
    // Date-handling
    // ----------------------------------------------------------------------

    public Date getActivatedDateAsDate() {
	// Returns the stored Timestamp itself, which is a Date subclass.
	return mActivateDate;
    }

    public String getActivatedDate( String formated, Locale locale ) {
	// Formats through getDateFromMap with this date's own cache map. The other string date getters
	// below follow the same pattern.
	return getDateFromMap(mActivateDate, formated, locale, mapActivateDate);
    }

    public Date getCreatedDateAsDate() {
	return mCreationDate;
    }

    public String getCreatedDate( String formated, Locale locale ) {
	return getDateFromMap(mCreationDate, formated, locale, mapCreationDate);
    }

    public Date getExpireDateAsDate() {
	return mExpireDate;
    }

    public String getExpireDate( String formated, Locale locale ) {
	return getDateFromMap(mExpireDate, formated, locale, mapExpireDate);
    }

    public Date getFirstPublishedDateAsDate() {
	return mFirstPublished;
    }

    public String getFirstPublishedDate( String formated, Locale locale ) {
	return getDateFromMap(mFirstPublished, formated, locale, mapFirstPublished);
    }

    public Date getLastModifiedDateAsDate() {
	return mLastModified;
    }

    public String getLastModifiedDate( String formated, Locale locale ) {
	return getDateFromMap(mLastModified, formated, locale, mapLastModified);
    }

    public Date getPublishedDateAsDate() {
	return mPublishDate;
    }

    public String getPublishedDate( String formated, Locale locale ) {
	return getDateFromMap(mPublishDate, formated, locale, mapPublishDate);
    }

    public Date getStateChangedDateAsDate() {
	return mStateChange;
    }

    public String getStateChangedDate( String formated, Locale locale ) {
	return getDateFromMap(mStateChange, formated, locale, mapStateChange);
    }

    public int getArticleId() {
	return mArticleId;
    }

    public String getArticleTypeName() {
	return mArticleTypeName;
    }

    public Person getAuthor() {
	return (Person)mAuthor.get();
    }

    public List getAuthors() {
	return mAuthors;
    }

    public int getAuthorsCount() {
	return mAuthors.size();
    }

    public Section getHomeSection() {
	// For a variant this is the section in its own publication; for the owner it is the API home
	// section.
	return (Section) mHomeSection.get();
    }

    public Section getOwnerHomeSection() {
	// Gives the owner's home section even when called on a variant.
	return (Section) mOwnerHomeSection.get();
    }

    public int getId() {return mArticleId;}

    public int getLayoutId() {
	return mLayoutId;
    }

    public boolean getPrinted() {
	// XXX not implemented
	return false;
    }

    public int getPriority() {
	return mPriority;
    }

    public Publication getPublication() {
	return mPublication;
    }

    public int getPublicationId() {
	return mPublicationId;
    }

   public String getRelativeUrl() {
	// Returns only the path component of the relative URI.
	return mRelativeUrl.getPath();
    }

    public URI getRelativeURI() {
	return mRelativeUrl;
    }

    public Section [] getSections() {
	// Copies the current contents of the section list into a new Section array.
	return (Section[]) mSectionsList.toArray(
	    new Section[mSectionsList.size()]);
    }

    public List getSectionsList() {
	return mSectionsList;
    }

    public String getSource() {
	return mSource;
    }

    public String getSourceId() {
	return mSourceId;
    }

    public String getTitle() {
	// The title is read through the field cache under the type's title field name. An unknown
	// field gives an empty string.
	return getFieldElement(mTitleField);
    }

    neo.xredsys.Section internalGetSection(int pSectionId) {

        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug( "Looking up section " + pSectionId+
                        " through the SectionManager" );
            }
            // An SQLException is logged and turned into a NullPointerException carrying the
            // section id. Callers therefore never see the SQLException itself.
            return SectionManager.getSectionManager().getSection(pSectionId);
        } catch( SQLException e ) {
            LOGGER.error( "Fetching section " + pSectionId
			+ " resulted in fatal error: ", e );
            throw new NullPointerException( "internalGetSection("
                    + pSectionId + ") returns null." );
        }

    }

    public String getUrl() {
        // URL of this article using its home section in this publication
        try {
            // Plain concatenation with no separator added: a section URL "/news/" and a path
            // "story.html" give "/news/story.html". An SQLException from the URL lookup is logged
            // and rethrown as NullPointerException.
            return internalGetSection(mHomeSectionId).getUrl()
                    + getRelativeURI().getPath();
        } catch( SQLException e ) {
            LOGGER.error( "Calculating URL of section "
			+ mHomeSectionId
			+ " resulted in fatal error: ", e );
            throw new NullPointerException( "internalGetSection("
                    + mHomeSectionId + ") returns null." );
        }

    }

    public String getOwnerUrl() {
	// Same concatenation, but using the owner's home section, so every variant gives the owner's
	// URL here.
	return getOwnerHomeSection().getUrl()
		+ getRelativeURI().getPath();
    }

    public boolean isAgreementRequired() {
	return mIsAgreementRequired;
    }

    public boolean isLive() {
	return mIsLive;
    }

    public AgreementInfo getAgreementInfo() {
	return (AgreementInfo)mAgreementInfo.get();
    }

    public Timestamp getSortDate() {
	// Sorting uses the publish date.
	return mPublishDate;
    }

    /**
     * This method will return TRUE if the article is currently in the section
     * identified with the pSectionId integer.  Shadow sections are resolved
     * to their source section before the check.
     *
     * Returns FALSE if the section cache of this article is not available.
     */
    public boolean inSection( int pSectionId ) {

        // First things first.  Let's create a local reference to the section
        // that pSectionId points to.
        neo.xredsys.Section s = internalGetSection(pSectionId);

        // Some safeties, insuring that I get hold of the original section.
        int max = 7;

        // Remember that shadow trees can be built of shadow-sections.
        while( s.getVirtualSource() > 0 ) {
            // Follows shadow links to the source section. The counter starts at 7 and drops by one
            // per hop, so six hops are allowed and a seventh throws IllegalStateException.
            s = internalGetSection(s.getVirtualSource());
            if( --max <= 0 ) {
                throw new IllegalStateException( "Too many levels of indirection with section " + pSectionId );
            }
        }

        if( mInSection != null ) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug( "Checking if article "
			+ mArticleId + " is in section " + s.getId()
			+ ((pSectionId != s.getId()) ? " (Checking for shadow "
				+ "section "
			+ pSectionId+ "): " : ": ") + mInSection.contains(s.getId())
                        + "." );
            }
            // Membership is tested on the resolved source section's id, not on pSectionId.
            return mInSection.contains(s.getId());
        } else {
            LOGGER.debug( "Checking if article "
		+ mArticleId + " is in section " + s.getId()
		+ ((pSectionId != s.getId()) ? " (Checking for shadow section "
			+ pSectionId + "): " : ": ")
                + "The 'mInSection' cache is not available.  Returning false." );
            return false;
        }
    }

    public boolean inSection( Section pSection ) {
	// Delegates by id, so shadow resolution applies here as well.
	return inSection( pSection.getId() );
    }

    public String getFieldElement(String pKey) {

        Object value;
        try {
            // The key is lower-cased to match the cache keys. A loader failure gives null, which
            // is returned as an empty string; any other value is returned through toString.
            value = mFieldsCache.get(pKey.toLowerCase());
        } catch (ExecutionException pCaught) {
            value = null;
        }

        return (value != null ? value.toString() : EMPTY);
    }

    public List<String> getFieldNames() {
        return mFieldNames;
    }

    public Map<String, PresentationProperty<?>> getFields() {
        return mFields;
    }

    public String getFieldElementDefaultValue( String pKey ) {
        // Returns null when there is no article type, an empty string for a field the type does
        // not declare, and otherwise the declared default.
        if (mArticleType != null) {
            Field f = mArticleType.getField(pKey);
            if (f == null) {
                return EMPTY;
            } else {
                return mArticleType.getField(pKey).getDefaultValue();
            }
        }
        return null;
    }

    public Collection getPersons() {
	return relatedPersons;
    }

    public int getPersonsCount() {
	return relatedPersons.size();
    }

    public Map<String, PresentationElement> getRelatedElements()
    {
        return mPresentationElements;
    }

    public Set<PresentationElement> getRelatedElements(
                                        Set<String> pContentTypes) {
        // Collects the items of every area whose article type name is in pContentTypes. Items that
        // are equal under HashSet rules appear once.
        Set<PresentationElement> relatedItems = new HashSet<>();

        for (PresentationElement element : getRelatedElements().values()) {
            for (PresentationElement item : element.getItems()) {
                if (pContentTypes.contains(item.getContent()
                        .getArticleTypeName())) {
                    relatedItems.add(item);
                }
            }
        }

        return Collections.unmodifiableSet(relatedItems);
    }

  public List getArticles() {
	// Computed for this instance's publication only if no list has been assigned yet. Both
	// constructors assign one.
	if( relatedArticles == null ) {
		relatedArticles = findRelatedArticles(getPublicationId());
	}

	return relatedArticles;
  }

  /**
   * Will filter the related articles on their article type.  The filter will
   * only match objects that are instanceof the interfaces
   * PresentationArticle and PresentationRelationArticle.
   */
  public List getArticles( Set pArticleTypes ) {

      // Fills a new list with the related entries accepted by RelatedArticlesPredicate; the cached
      // list itself is not changed.
      List result = new ArrayList();

      CollectionUtils.select(getArticles(),
              new RelatedArticlesPredicate(pArticleTypes), result);

      return result;

  } // RelatedArticles with value filter

  public int getArticlesCount() {
	    // The count comes from getArticles, so it also triggers the lazy lookup.
	    return getArticles().size();
  }


  /**
   * Returns all related objects of this article
   * @return The List
   */
  public List<PresentationRelation> getAllRelatedObjects() {
    return relatedObjects;
  }

  public int getAllRelatedObjectsCount() {
    return relatedObjects.size();
  }

    public Map<String, PresentationElement> getInlineElements() {
        return mInlineElements;
    }

    public String getStateName() {
	return mStateName;
    }

    public IOHashKey getHashKey() {
	return mHashKey;
    }

    public List<PresentationTag> getTags() {
        return mTagList;
    }
    
    public boolean isOwner() {
    	return mIsOwner;
    }

    // ----------------------------------------------------------------------
    // Private helper-methods
    // ----------------------------------------------------------------------

    private void initializeSections() {
        LOGGER.debug( "Initializing sections" );

	// The section list and its derived keys are built once here and refreshed again only by
	// readObject.
	Section[] allSections = getAPIArticle().getSections(true);

	WeakPresentationList sections =
	    new WeakPresentationList(new SectionFetcher());

        for (Section section : allSections) {
            sections.add(section);
        }

	mSectionsList = sections;
	updateSectionKeys();
    }

    private void updateSectionKeys() {
        LOGGER.debug( "Updating section keys" );

	// Section keys use object type 2 with each section's id and owner publication. The key array
	// and the id set are replaced together, so they always describe the same list.
	Section[] sections = getSections();
	IOHashKey[] newIds = new IOHashKey[sections.length];
	TIntHashSet ids = new TIntHashSet();
	for( int i = 0; i < newIds.length; i++ ) {
	    newIds[i] = new IOHashKey(2, sections[i].getId(),
		    sections[i].getOwnerPublicationId());
	    ids.add(sections[i].getId());
	}

	mSectionKeys = newIds;
	mInSection = ids;
    }

    /**
     * This is a convenience method for getting date format
     *
     * @param date
     * @param formated
     * @param locale
     * @return the formated date
     */
    private String getDateFromMap( Timestamp date,
	    String formated, Locale locale, Map map ) {
        // A null date gives an empty string, and nothing is cached for it.
        if( date == null ) {
            return "";
        }

	// If locale is null, use the default locale
	if( locale == null ) {
	    locale = Locale.getDefault();
	}

	// The cache key is the format followed by the locale: "yyyy-MM-dd" with en_US gives
	// "yyyy-MM-dden_US". A null format adds the text "null", and an empty format leaves just the
	// locale.
	StringBuilder s = new StringBuilder();
	s.append(formated);
	s.append(locale.toString());

        Object returnValue = map.get(s.toString());
        if(returnValue != null) {
            return (String) returnValue;
        }

        String dateString;
        if(StringUtils.isEmpty(formated)) {
            // With no format, the result is the medium date, a space, and the short time in the
            // given locale.
            DateFormat df = DateFormat.getDateInstance(
			    DateFormat.MEDIUM, locale);
            dateString = df.format(date);
            dateString += " ";
            df = DateFormat.getTimeInstance(
		DateFormat.SHORT, locale);
            dateString += df.format(date);
        } else {
            // A pattern that SimpleDateFormat rejects throws IllegalArgumentException before
            // anything is cached.
            SimpleDateFormat sdf = new SimpleDateFormat(formated, locale);
            dateString = sdf.format(date);
        }

	// Put the value in the map for speeding up the dates retrieval
	map.put( s.toString(), dateString );

	return dateString;
    }

    protected Article getAPIArticle()
    {
        // Every API access in this class goes through this cast of the holder's value.
        return (Article)mAPIArticleHolder.get();
    }

    /**
     * Custom deserialization routine.  Restores the transient fields and
     * rebuilds the section list.
     */

    private void readObject( ObjectInputStream stream ) throws IOException,
	    ClassNotFoundException {

        // Restores the non-transient fields first; the lines below rebuild what was transient.
        stream.defaultReadObject();

        // The article type is looked up again by publication id and stored type name.
        mArticleType = getContentTypeManager().getArticleType(
            mPublicationId,
                mArticleTypeName);

	mPublication =
		getObjectLoader().getPublicationById(
		mPublicationId);

        // A new field cache is built here. After deserialization a variant no longer shares its
        // owner's cache.
        initFields();

	// update all sections in sectionlist

	WeakPresentationList sections =
	    new WeakPresentationList(new SectionFetcher());

        // The section list is rebuilt without null entries, and the keys and membership set are
        // then derived from it again.
        for (Object section : mSectionsList) {
            if (section != null) sections.add(section);
        }

	mSectionsList = sections;
	updateSectionKeys();

    } // readObject

    TypeManager getContentTypeManager() {
        return TypeManager.getInstance();
    }

  /**
   * Accepts a related entry when it is a PresentationArticle or a PresentationRelationArticle
   * whose article type name is in the set. Any other object is rejected.
   */
  class RelatedArticlesPredicate implements Predicate {

    private Set articleTypes;

    public RelatedArticlesPredicate( Set pArticleTypes ){
      articleTypes = pArticleTypes;
    }

    public boolean evaluate( Object input ) {
      if( input instanceof PresentationArticle &&
              articleTypes.contains(
                    ((PresentationArticle)input).getArticleTypeName() ) ) {
        return true;
      }

      if( input instanceof PresentationRelationArticle &&
              articleTypes.contains(
                    ((PresentationRelationArticle)input).getArticleTypeName())){
        return true;
      }

      return false;
    }
  }

  /**
   * Reads the type's binary field through the field cache. A dimension is returned only when the
   * value is a Map whose "width" and "height" entries are both Integer; otherwise the result is
   * null.
   */
  private Dimension getOriginalImageDimension() {
        if( mArticleType.getBinaryField() == null ) {
            return null;
        }
        PresentationProperty<?> binaryField =
                getFields().get(
                        mArticleType.getBinaryField().getName());
        if( binaryField == null ) {
            return null;
        }
        Object binaryFieldValue = binaryField.getValue();

        if( !( binaryFieldValue instanceof Map ) ) {
            return null;
        }
        Map<String, Object>mapValue = (Map<String, Object>) binaryFieldValue;
        Object width = mapValue.get( "width" );
        Object height = mapValue.get( "height" );

        if( ( width instanceof Integer ) && ( height instanceof Integer ) ) {
            return new Dimension((Integer) width, (Integer) height);
        }

        return null;
    }

  Storage getStorage() {
      // The storage is looked up on the GlobalBus by path on every call.
      return (Storage) GlobalBus.lookupSafe( "/com/drasatia/storage/Storage" );
  }

    public class PresentationArticleURITranslator implements URIHashKeyTranslator, Serializable {
        public URI toExternal(IOHashKey pIOHashkey, boolean pStreaming) {
            if( pIOHashkey.getObjectType() == 1 ) {
                PresentationArticle article =
                    ThreadLocalPresentationLoader.getPresentationLoader().
                        getArticle(pIOHashkey.getObjectId());
                
                if (isPreviewable(article)) {
                    if (!pStreaming) {
                        // The article is fetched from the loader a second time to read its URL.
                        return URI.create(
                    ThreadLocalPresentationLoader.getPresentationLoader().getArticle(
                                        pIOHashkey.getObjectId()).getUrl());
                    } else {
                        ArticleType articleType = getContentTypeManager().getArticleType(
                                article.getPublicationId(),
                                        article.getArticleTypeName());
                        Field binaryField = articleType.getBinaryField();
                        String fieldName = binaryField != null ? binaryField.getName() : null;
                        
                        if (fieldName != null) {
                            Map<String, URI> map =
                                ThreadLocalPresentationLoader.getPresentationLoader().
                                    getURIResolver().resolveToExternalURIs(
                                    article, fieldName, "image/*");
                            
                            return map.get("href");
                        }
                    }
                }
            } else if( LOGGER.isEnabledFor( Level.WARN ) ) {
                LOGGER.warn( "Ignored legacy inline object " + pIOHashkey.toString() );
            }

            return null;
        } // toExternal

        public IOHashKey toInternal(URI pURI, boolean pStreaming) {
            // Only the outward direction is supported: converting a URI back to a key always
            // throws.
            throw new UnsupportedOperationException(
                "Internal translation is not supported");
        } // toInternal
    } // PresentationArticleURITranslator

    IOHashKey[] getSectionKeys() {
        // Returns the key array itself rather than a copy.
        return mSectionKeys;
    }

    private class PersonFetcher extends AbstractFetcher {
	public Object getImpl(int pId) {
	    // Resolves a person by id through the object loader; used by both author holders.
	    return getObjectLoader().getPerson(pId);
	}
    } // PersonFetcher

    /**
     * The cache loader for the article fields.
     */
    private class ArticleFieldEntryCreator
        extends CacheLoader<String, PresentationProperty<?>>
    {

        /**
         * One translator per cache loader. It draws its article context from the enclosing
         * instance.
         */
        private final FieldTranslator mFieldTranslator = new FieldTranslator();

        public PresentationProperty<?> load(String pFieldName) throws Exception {

            // A null name gives a null value instead of an exception.
            if (pFieldName == null) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Key in createHashEntry is null. " +
                            "Will return null.");
                }
                return null;
            }

            boolean internal = false;

            String fieldName;
            // For example, "com.drasatia.presentation.internal.body" becomes "BODY" with internal
            // set to true; the flag is passed on to the translator.
            if (pFieldName.startsWith( COM_DRASATIA_PRESENTATION_INTERNAL )) {
                fieldName = pFieldName.substring(
                    COM_DRASATIA_PRESENTATION_INTERNAL.length());
                internal = true;
            } else {
                fieldName = pFieldName;
            }
            fieldName = fieldName.toUpperCase();
            // A field declared by the type is read from the API article, translated (with the
            // internal flag), filled with defaults, and wrapped together with its options.
            if (mArticleType != null && mArticleType.getField(fieldName) != null) {
                FieldValue fieldValue = getAPIArticle().getField( fieldName );

                if( LOGGER.isDebugEnabled() ) {
                    LOGGER.debug( String.format(
                        "Returned value for %s is %s", fieldName, fieldValue) );
                }
                Object returnvalue = fieldValue.getValue();

                Field field = mArticleType.getField(fieldName);
                returnvalue = mFieldTranslator.translate(
                        field, returnvalue, internal);
                returnvalue = handleDefaultValues(returnvalue, field);

                return new PresentationProperty<>(
                    returnvalue, fieldValue.getOptions());
            } else {
                // Unknown field: an empty value, gzipped when in gzip mode
                return mGzipMode
                     ? new PresentationProperty<>(
                            EMPTY_GZIPPED, null)
                     : new PresentationProperty<>(
                            EMPTY, null);
            }
        }

        private Object handleDefaultValues(
            Object pReturnvalue, Field pField) {
            // A null scalar, non-complex value takes the field's default when that default is not
            // blank. Type code 4 becomes a Boolean, type code 5 becomes a single-element list when
            // the enumeration is multiple, and type code 2 becomes a BigDecimal. For example,
            // "1.50" gives 1.50, and "abc" gives null.
            if (pReturnvalue == null && !pField.isArray() && !(pField.getType() instanceof Complex)) {
                if (!StringUtils.isBlank(pField.getDefaultValue())) {
                    if (pField.getType().getType() == 4) {
                        pReturnvalue = BooleanUtils.toBoolean(pField.getDefaultValue());
                    } else if (pField.getType().getType() == 5) {
                        Enumeration en = (Enumeration) pField.getType();
                        pReturnvalue = en.isMultiple() ? Arrays.asList(pField.getDefaultValue()) : pField.getDefaultValue();
                    } else if (pField.getType().getType() == 2) {
                        try {
                            pReturnvalue = new BigDecimal(pField.getDefaultValue());
                        } catch (NumberFormatException e) {
                            pReturnvalue = null;
                        }
                    } else {
                        pReturnvalue = pField.getDefaultValue();
                    }
                }
            } else if (pReturnvalue != null && pField.isArray() && pField.getType() instanceof Complex) {
                // For a complex array, each element map is rebuilt with defaults for its child
                // fields and made case-insensitive and unmodifiable. The list is returned
                // unmodifiable.
                List caseInsensitiveMapList = new ArrayList();
                for (int i = 0; i < ((List)pReturnvalue).size(); i++) {
                    Map map = (Map)((List) pReturnvalue).get(i);
                    
                    Map value = populateComplexFieldWithDefaultValue(map, pField);
                    
                    caseInsensitiveMapList.add(
                        Collections.unmodifiableMap(new CaseInsensitiveMap(value)));
                }
                return Collections.unmodifiableList(caseInsensitiveMapList);
            } else if (pReturnvalue != null && pReturnvalue instanceof Map && pField.getType() instanceof Complex) {
                Map map = (Map) pReturnvalue;
                Map value = populateComplexFieldWithDefaultValue(map, pField);
                return Collections.unmodifiableMap(new CaseInsensitiveMap(value));
            }
            return pReturnvalue;
        }
    
        private Map populateComplexFieldWithDefaultValue(Map pSourceMap, Field pField) {
            // The result contains exactly the child fields the type declares. Source keys it does
            // not declare are dropped. Nested complex children are handled by the recursive call
            // to handleDefaultValues.
            Field[] fields = ((Complex) pField.getType()).getFields();
            Map<String,Object> valueMap = new HashMap<String, Object>();
            for (Field field: fields) {
                Object fieldValue = pSourceMap.get(field.getName());
                Object returnValue = handleDefaultValues(fieldValue, field);
                valueMap.put(field.getName(), returnValue);
            }
            return valueMap;
        }

        /**
         * Supplies field metadata and this article's context (hash key, title, URL, storage, URI
         * translation, image size, gzip settings) to PresentationFieldTranslator.
         */
        private class FieldTranslator extends PresentationFieldTranslator<Field> {

            protected String getName(Field pField) {
                return pField.getName().toUpperCase();
            }

            protected int getType(Field pField) {
                return pField.getType().getType();
            }

            protected String getMimeType(Field pField) {
                return pField.getMimetype();
            }

            protected String getInheritedValue(Field pField) throws Exception {

                if( pField != null && pField.inherits() != null ) {
                    String inheritedFieldName = pField.inherits().getName();
                    // Calls load directly, bypassing the cache, so the inherited field is
                    // recomputed on each call. load upper-cases the name itself.
                    PresentationProperty entry = load(inheritedFieldName);

                    if( entry != null && entry.getValue() != null ) {
                        return entry.getValue().toString();
                    }
                }

                return null;
            }

            protected boolean isMultiSelect(Field pField) {
                // Called for enumeration fields only; the type is cast to Enumeration.
                return ((Enumeration) pField.getType()).isMultiple();
            }

            protected List<Object> getOptions(Field pField) {
                Option[] options = ((Enumeration) pField.getType()).getOptions();
                // Option values are listed in the order the enumeration declares them.
                List<Object> optionValues = new ArrayList<>(options.length);
                for (Option option : options) {
                    optionValues.add(option.getValue());
                }
                return optionValues;
            }

            protected boolean isArray(Field pField) {
                return pField.isArray();
            }

            protected Collection<Field> getChildFields(Field pField) {
                return Arrays.asList(((Complex)pField.getType()).getFields());
            }

            protected IOHashKey getHashKey() {
                return getAPIArticle().getHashKey();
            }

            protected String getTitle() {
                return PresentationArticleImpl.this.getTitle();
            }

            protected String getUrl() {
                return PresentationArticleImpl.this.getUrl();
            }

            protected Storage getStorage() {
                return PresentationArticleImpl.this.getStorage();
            }

            protected URIHashKeyTranslator getURITranslator() {
                return mPresentationArticleURITranslator;
            }

            protected Map<String, URI> getResolvedURIs(
                    String pFieldName, String pMimeType) {
                // The resolver comes from the thread-local presentation loader on every call, and
                // this outer article is passed in.
                URIResolver uriResolver = ThreadLocalPresentationLoader.getPresentationLoader().
                    getURIResolver();
                return uriResolver.resolveToExternalURIs(
                    PresentationArticleImpl.this, pFieldName, pMimeType);
            }

            protected Dimension getOriginalImageDimension() {
                return PresentationArticleImpl.this.getOriginalImageDimension();
            }

            protected boolean isGzipMode() {
                // The gzip mode and threshold are this instance's own, so a variant can use
                // settings from its destination publication.
                return mGzipMode;
            }

            protected int getGzipThreshold() {
                return mGzipThreshold;
            }
        } // FieldTranslator
    }
}
