/*
 * Leaf presentation element standing for the article at one fixed position in a list, exposing
 * that article's summary fields. The position comes from the ListTeaser when built, as numbered by
 * PresentationGroup. The list itself is not held: an anonymous PresentationList fetches it through
 * the thread-local PresentationLoader on each call, using the object id from the teaser's list URI
 * and this element's publication, and falls back to -1, null or empty values when the loader
 * returns no list. A position beyond the list's live articles is logged and treated as having no
 * article.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.index.ListTeaser;
import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.Field;
import neo.xredsys.content.type.TypeManager;

import org.apache.commons.collections.map.CaseInsensitiveMap;

class PresentationListTeaser extends AbstractPresentationElement {
    private final Map<String, Object> mOptions;
    private final PresentationList mPresentationList;
    private final int mIndexInList;

    public PresentationListTeaser(final ListTeaser pListTeaser,
                                  Map<String, Object> pOptions,
                                  PresentationElement pParent,
                                  final int pPublicationId) {
        super( pListTeaser.getDescriptor().getName(), pParent, pPublicationId );

        // The underlying list is looked up lazily on every call
        this.mPresentationList = new PresentationList() {
            PresentationList getList() {
                return ThreadLocalPresentationLoader.getPresentationLoader()
                        .getList( IOHashKey.valueOf( pListTeaser.getListURI() ).getObjectId(), pPublicationId );
            }

            public int getId() {
                PresentationList list = getList();
                return list == null ? -1 : list.getId();
            }

            public String getName() {
                PresentationList list = getList();
                return list == null ? null : list.getName();
            }

            public Date getCreationDate() {
                PresentationList list = getList();
                return list == null ? null : list.getCreationDate();
            }

            public Date getLastModifiedDate() {
                PresentationList list = getList();
                return list == null ? null : list.getLastModifiedDate();
            }

            public List<PresentationArticle> getPresentationArticles() {
                PresentationList list = getList();
                return list == null ? Collections.<PresentationArticle>emptyList() : list.getPresentationArticles();
            }

            public PresentationArticle getPresentationArticle(int pIndex) {
                final PresentationList list = getList();
                return list == null ? null : list.getPresentationArticle( pIndex );
            }

            public Iterator<PresentationArticle> iterator() {
                PresentationList list = getList();
                // Unlike getPresentationArticles, this returns null rather than an empty iterator
                // when no list is found.
                return list == null ? null : list.iterator();
            }
        };
        // Read once; later changes to the teaser's index do not affect this element.
        this.mIndexInList = pListTeaser.getIndex();
        // A null options map becomes an empty one.
        this.mOptions = Collections.unmodifiableMap( pOptions == null ? Collections.<String, Object>emptyMap() : pOptions );
    }

    public List<PresentationElement> getItems() {
        return Collections.emptyList();
    }

    public List<String> getKeys() {
        // this is really a leaf node, no sub elements or keys
        return Collections.emptyList();
    }

    public Map<String, PresentationElement> getAreas() {
        // leaf node;
        return Collections.emptyMap();
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public Map<String, PresentationProperty<?>> getFields() {
        // Each call fetches the list and article again. Only fields named in the article type's
        // summary are copied, under case-insensitive names; a summary field the article lacks maps
        // to null, and a type with no summary gives an empty map.
        PresentationArticle article = this.getArticleAtIndex( mPresentationList, mIndexInList );
        Map<String, PresentationProperty<?>> fields = new CaseInsensitiveMap();
        if(article != null){
            Map<String, PresentationProperty<?>> articleFields = article.getFields();
            // The type is looked up by the article's own publication id, which may differ from
            // this element's.
            ArticleType articleType = TypeManager.getInstance().getArticleType( article.getPublicationId(), article.getArticleTypeName() );
            if(articleType.getSummary() != null){
                List<Field> summaryFields = articleType.getSummary().getFields();
                for(Field summaryField : summaryFields){
                    String summaryFieldName = summaryField.getName();
                    fields.put(summaryFieldName,articleFields.get(summaryFieldName));
                }
            }
        }
        else if (mLogger.isDebugEnabled()) {
            // getId fetches the list again and gives -1 when none is found.
            mLogger.debug( String.format( "Unable to retrieve article at index %s of list with id %s", mIndexInList, mPresentationList.getId() ) );
        }
        return Collections.unmodifiableMap( fields );
    }

    public String toString() {
        return String.format( TO_STRING_FORMAT,
                getType(), "none", 0, "[]", getFields().keySet(), mOptions.keySet() );
    }

    /**
     * When the article from the list belongs to another publication, it is loaded again by id for
     * this element's publication; a NoSuchObjectException is logged as an error and gives null.
     */
    protected PresentationArticle getPresentationArticle() {
        try {
            PresentationArticle presentationArticle = this.getArticleAtIndex( mPresentationList, mIndexInList );
            if(presentationArticle == null){
                return null;
            }
            else if (presentationArticle.getPublicationId() == getPublicationId()) {
                return presentationArticle;
            } else {
                return getPresentationLoader().getArticle( presentationArticle.getId(), getPublicationId() );
            }
        } catch (NoSuchObjectException e) {
            mLogger.error( "Could not get PresentationArticle", e );
            return null;
        }
    }

    /**
     * An ArrayIndexOutOfBoundsException, such as the one PresentationListImpl throws past its last
     * live article, is logged at info level and gives null.
     */
    private PresentationArticle getArticleAtIndex(final PresentationList pPresentationList, final int pIndex) {
        try {
            return pPresentationList.getPresentationArticle( pIndex );
        } catch (ArrayIndexOutOfBoundsException e) {
            mLogger
                    .info( "Fetching element from index '" + pIndex + "' on list '" + pPresentationList.getName() + "("
                                   + pPresentationList.getId() + ") failed.", e );
        }
        return null;
    }

}
