/*
 * Stands in for an article that is missing or cannot be shown, so callers get neutral answers
 * instead of a null reference. Each getter returns null, zero, false or an empty collection from
 * Collections. No getter reads any state, so the answers never change between calls.
 */
package neo.xredsys.presentation;

import java.net.URI;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.Topic;

/**
 * {@link PresentationArticle} implementation that represents a missing or
 * inaccessible article. Calling its methods have no effect.
 * 
 */
public class NullPresentationArticle extends AbstractPresentationArticle
{
    /**
     * Both forms of each date, the Date and the formatted String, are null, and the format and
     * locale arguments are ignored, so a template must treat a null date as absent.
     */
    public Date getActivatedDateAsDate()
    {
        return null;
    }
    
    public String getActivatedDate(String pFormat, Locale pLocale)
    {
        return null;
    }

    public Date getCreatedDateAsDate()
    {
        return null;
    }
    
    public String getCreatedDate(String pFormat, Locale pLocale)
    {
        return null;
    }

    public Date getExpireDateAsDate()
    {
        return null;
    }
    
    public String getExpireDate(String pFormat, Locale pLocale)
    {
        return null;
    }

    public Date getFirstPublishedDateAsDate()
    {
        return null;
    }
    
    public String getFirstPublishedDate(String pFormat, Locale pLocale)
    {
        return null;
    }

    public Date getLastModifiedDateAsDate()
    {
        return null;
    }
    
    public String getLastModifiedDate(String pFormat, Locale pLocale)
    {
        return null;
    }

    public Date getPublishedDateAsDate()
    {
        return null;
    }
    
    public String getPublishedDate(String pFormat, Locale pLocale)
    {
        return null;
    }
    
    public Date getStateChangedDateAsDate()
    {
        return null;
    }
    
    public String getStateChangedDate(String pFormat, Locale pLocale)
    {
        return null;
    }
    
    public String getArticleTypeName()
    {
        return null;
    }
    
    /**
     * Empty lists from Collections are immutable, so a caller that tries to add to them gets
     * UnsupportedOperationException.
     */
    public List getAuthors()
    {
        return Collections.emptyList();
    }
    
    public Section getHomeSection()
    {
        return null;
    }

    public Section getOwnerHomeSection()
    {
        return null;
    }
    
    /**
     * Numeric getters answer 0, here and for the priority, publication id and id below.
     */
    public int getLayoutId()
    {
        return 0;
    }
    
    public boolean getPrinted()
    {
        return false;
    }
    
    public int getPriority()
    {
        return 0;
    }
    
    public Publication getPublication()
    {
        return null;
    }
    
    public int getPublicationId()
    {
        return 0;
    }
    
    /**
     * Both URL forms are null, so any link building must handle a missing address.
     */
    public String getRelativeUrl()
    {
        return null;
    }

    public URI getRelativeURI()
    {
        return null;
    }

    public List getSectionsList()
    {
        return Collections.emptyList();
    }
    
    public String getSource()
    {
        return null;
    }
    
    public String getSourceId()
    {
        return null;
    }
    
    public String getTitle()
    {
        return null;
    }
    
    public Topic getTopic()
    {
        return null;
    }
    
    public List getTopicsList()
    {
        return Collections.emptyList();
    }
    
    public String getUrl()
    {
        return null;
    }

    public String getOwnerUrl() {
        return null;
    }

    /**
     * No agreement is required, and getAgreementInfo gives null.
     */
    public boolean isAgreementRequired()
    {
        return false;
    }
    
    /**
     * A caller that shows only live articles will skip this placeholder.
     */
    public boolean isLive()
    {
        return false;
    }
    
    public AgreementInfo getAgreementInfo()
    {
        return null;
    }
    
    /**
     * Membership is false for any section, whether given by id or by Section object, including
     * null.
     */
    public boolean inSection(int pSectionId)
    {
        return false;
    }
    
    public boolean inSection(Section pSection)
    {
        return false;
    }

    /**
     * @deprecated use {@link NullPresentationArticle#getFields()} instead
     */
    @Deprecated
    public String getFieldElement(String pKey)
    {
        return null;
    }

    /**
     * Returns null rather than an empty list, so code that iterates field names needs a null check
     * first.
     */
    public List<String> getFieldNames()
    {
        return null;
    }

    /**
     * The map is empty, so a field lookup by any key yields null.
     */
    public Map<String, PresentationProperty<?>> getFields()
    {
        return Collections.emptyMap();
    }
    
    public String getFieldElementDefaultValue(String pKey)
    {
        return null;
    }

    public Collection getLinks()
    {
        return Collections.emptyList();
    }

    public Collection getImages()
    {
        return Collections.emptyList();
    }

    public Collection getMedia()
    {
        return Collections.emptyList();
    }

    public Collection getPersons()
    {
        return Collections.emptyList();
    }

    public List getArticles()
    {
        return Collections.emptyList();
    }

    public List getArticles(Set pArticleTypes)
    {
        return Collections.emptyList();
    }

    /**
     * The count below stays 0, which matches this empty list.
     */
    public List<PresentationRelation> getAllRelatedObjects()
    {
        return Collections.emptyList();
    }

    public int getAllRelatedObjectsCount()
    {
        return 0;
    }

    public Map<String, PresentationElement> getRelatedElements()
    {
        return Collections.emptyMap();
    }

    /**
     * The content-type filter is ignored, and the result is always an empty set.
     */
    public Set<PresentationElement> getRelatedElements(Set<String> pContentTypes)
    {
        return Collections.emptySet();
    }

    public Map<String, PresentationElement> getInlineElements()
    {
        return Collections.emptyMap();
    }

    public String getStateName()
    {
        return null;
    }

    public IOHashKey getHashKey()
    {
        return null;
    }

    public boolean isOwner()
    {
        return false;
    }

    /**
     * The sort date is null, so a comparator that uses getSortDate must handle null.
     */
    public Timestamp getSortDate()
    {
        return null;
    }

    /**
     * Id 0 falls in the range that PoolElement treats as no article (0 or less).
     */
    public int getId()
    {
        return 0;
    }
    
    /**
     * Like getFieldNames, answers null instead of an empty list.
     */
    public List<PresentationTag> getTags()
    {
        return null;
    }
}
