/*
 * Presents one profile article of a person as a PresentationArticle. It holds only the person and
 * the article id. All article accessors fetch the article again through the current thread's
 * presentation loader, so each call does a fresh lookup and returns whatever the loader gives at
 * that moment. The lookup is scoped by the person's publication id. Only getPerson and
 * getProfileName are specific to profiles, and the profile name is just the article title.
 */
package com.drasatia.profile.presentation;

import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.net.URI;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.presentation.AbstractPresentationArticle;
import neo.xredsys.presentation.PresentationArticle;
import neo.xredsys.presentation.PresentationElement;
import neo.xredsys.presentation.PresentationPerson;
import neo.xredsys.presentation.PresentationProfile;
import neo.xredsys.presentation.PresentationProperty;
import neo.xredsys.presentation.PresentationTag;

import org.apache.commons.lang.Validate;

/**
 * An implementation of the {@linkplain neo.xredsys.presentation.PresentationProfile} interface.
 * 
 */
class PresentationProfileImpl extends AbstractPresentationArticle implements PresentationProfile
{
    /**
     * Rejects a null person with IllegalArgumentException. The article id is stored without a
     * check and is only resolved when a getter runs.
     */
    public PresentationProfileImpl(PresentationPerson pPerson, int pArticleId)
    {
        Validate.notNull(pPerson);
        mPerson = pPerson;
        mArticleId = pArticleId;
    }
    
    /**
     * @see neo.xredsys.presentation.PresentationProfile#getPerson()
     */
    @Override
    public PresentationPerson getPerson()
    {
        // Returns the person given at construction. For profiles built by PresentationUserImpl,
        // this is the user view that owns the profile map.
        return mPerson;
    }
    
    /**
     * @see neo.xredsys.presentation.PresentationProfile#getProfileName()
     */
    @Override
    public String getProfileName()
    {
        // Goes through this class's getTitle, so the profile name always equals the article title
        // and each call costs an article lookup.
        return getTitle();
    }

    /**
     * Looks the article up through the current thread's presentation loader on every call.
     * @return The current article.
     */
    PresentationArticle getPresentationArticle()
    {
        // Needs a presentation loader bound to the calling thread. The publication id comes from
        // the person, not from the article. Nothing is cached in this object between calls.
        return ThreadLocalPresentationLoader.getPresentationLoader().getArticle(mArticleId, getPerson().getPublicationId());
    }
    
    /**
     * @see neo.xredsys.presentation.PresentationArticle#getArticleId()
     */
    @Override
    public int getArticleId()
    {
        // Reports the id of the loaded article instead of returning the stored mArticleId
        // directly.
        return getPresentationArticle().getArticleId();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getSections()
     */
    @Override
    public Section[] getSections()
    {
        // The array comes straight from the loaded article, and no copy is made here.
        return getPresentationArticle().getSections();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getActivatedDateAsDate()
     */
    @Override
    public Date getActivatedDateAsDate()
    {
        // Raw Date form. The String overloads below format the same value with a pattern and
        // locale from the caller.
        return getPresentationArticle().getActivatedDateAsDate();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getActivatedDate(String, java.util.Locale)
     */
    @Override
    public String getActivatedDate(String formated, Locale locale)
    {
        // Pattern and locale pass through unchanged, so any handling of null or empty arguments
        // belongs to the loaded article.
        return getPresentationArticle().getActivatedDate(formated, locale);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getCreatedDateAsDate()
     */
    @Override
    public Date getCreatedDateAsDate()
    {
        // Each AsDate getter forwards to the matching method of a freshly looked-up article.
        return getPresentationArticle().getCreatedDateAsDate();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getExpireDateAsDate()
     */
    @Override
    public Date getExpireDateAsDate()
    {
        return getPresentationArticle().getExpireDateAsDate();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getFirstPublishedDateAsDate()
     */
    @Override
    public Date getFirstPublishedDateAsDate()
    {
        return getPresentationArticle().getFirstPublishedDateAsDate();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getLastModifiedDateAsDate()
     */
    @Override
    public Date getLastModifiedDateAsDate()
    {
        return getPresentationArticle().getLastModifiedDateAsDate();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getPublishedDateAsDate()
     */
    @Override
    public Date getPublishedDateAsDate()
    {
        // The published date and the first-published date are read separately from the article and
        // may be formatted independently.
        return getPresentationArticle().getPublishedDateAsDate();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getStateChangedDateAsDate()
     */
    @Override
    public Date getStateChangedDateAsDate()
    {
        return getPresentationArticle().getStateChangedDateAsDate();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getCreatedDate(String, java.util.Locale)
     */
    @Override
    public String getCreatedDate(String formated, Locale locale)
    {
        // Like the other formatted dates, the caller's pattern and locale arguments are forwarded
        // as given.
        return getPresentationArticle().getCreatedDate(formated, locale);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getExpireDate(String, java.util.Locale)
     */
    @Override
    public String getExpireDate(String formated, Locale locale)
    {
        return getPresentationArticle().getExpireDate(formated, locale);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getFirstPublishedDate(String, java.util.Locale)
     */
    @Override
    public String getFirstPublishedDate(String formated, Locale locale)
    {
        return getPresentationArticle().getFirstPublishedDate(formated, locale);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getLastModifiedDate(String, java.util.Locale)
     */
    @Override
    public String getLastModifiedDate(String formated, Locale locale)
    {
        return getPresentationArticle().getLastModifiedDate(formated, locale);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getPublishedDate(String, java.util.Locale)
     */
    @Override
    public String getPublishedDate(String formated, Locale locale)
    {
        return getPresentationArticle().getPublishedDate(formated, locale);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getStateChangedDate(String, java.util.Locale)
     */
    @Override
    public String getStateChangedDate(String formated, Locale locale)
    {
        // The state-changed date pairs with getStateName further down, and both are read from the
        // current lookup.
        return getPresentationArticle().getStateChangedDate(formated, locale);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getArticleTypeName()
     */
    @Override
    public String getArticleTypeName()
    {
        // Type name of the loaded article, not a fixed profile type.
        return getPresentationArticle().getArticleTypeName();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getAuthors()
     */
    @Override
    public List getAuthors()
    {
        // Raw List, as the interface declares it, returned without wrapping.
        return getPresentationArticle().getAuthors();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getHomeSection()
     */
    @Override
    public Section getHomeSection()
    {
        // The home section and the owner home section are separate calls on the article, each with
        // its own lookup.
        return getPresentationArticle().getHomeSection();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getOwnerHomeSection()
     */
    @Override
    public Section getOwnerHomeSection()
    {
        return getPresentationArticle().getOwnerHomeSection();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getPriority()
     */
    @Override
    public int getPriority()
    {
        return getPresentationArticle().getPriority();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getPublication()
     */
    @Override
    public Publication getPublication()
    {
        // The publication comes from the loaded article, even though that article was looked up
        // under the person's publication id.
        return getPresentationArticle().getPublication();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getPublicationId()
     */
    @Override
    public int getPublicationId()
    {
        // Returns the article's publication id, not the person's id that was used to find it.
        return getPresentationArticle().getPublicationId();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getRelativeUrl()
     */
    @Override
    public String getRelativeUrl()
    {
        // String and URI forms of the relative address are fetched independently.
        return getPresentationArticle().getRelativeUrl();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getRelativeURI()
     */
    @Override
    public URI getRelativeURI()
    {
        return getPresentationArticle().getRelativeURI();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getSectionsList()
     */
    @Override
    public List getSectionsList()
    {
        return getPresentationArticle().getSectionsList();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getSource()
     */
    @Override
    public String getSource()
    {
        return getPresentationArticle().getSource();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getSourceId()
     */
    @Override
    public String getSourceId()
    {
        return getPresentationArticle().getSourceId();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getTitle()
     */
    @Override
    public String getTitle()
    {
        return getPresentationArticle().getTitle();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getUrl()
     */
    @Override
    public String getUrl()
    {
        // The full URL and the owner URL are both taken from the article.
        return getPresentationArticle().getUrl();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getOwnerUrl()
     */
    @Override
    public String getOwnerUrl()
    {
        return getPresentationArticle().getOwnerUrl();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#isAgreementRequired()
     */
    @Override
    public boolean isAgreementRequired()
    {
        // The agreement flag and the agreement info below are read in separate lookups.
        return getPresentationArticle().isAgreementRequired();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#isLive()
     */
    @Override
    public boolean isLive()
    {
        // Liveness is whatever the loaded article reports at call time, with no snapshot kept.
        return getPresentationArticle().isLive();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getAgreementInfo()
     */
    @Override
    public AgreementInfo getAgreementInfo()
    {
        return getPresentationArticle().getAgreementInfo();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#inSection(int)
     */
    @Override
    public boolean inSection(int pSectionId)
    {
        // Both inSection overloads ask the article, one by section id and one by section object.
        return getPresentationArticle().inSection(pSectionId);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#inSection(neo.xredsys.api.Section)
     */
    @Override
    public boolean inSection(Section pSection)
    {
        return getPresentationArticle().inSection(pSection);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getFieldElement(String)
     */
    @Override
    public String getFieldElement(String pKey)
    {
        // Field values are read by key from the loaded article. The default-value variant below
        // uses the same key.
        return getPresentationArticle().getFieldElement(pKey);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getFieldElementDefaultValue(String)
     */
    @Override
    public String getFieldElementDefaultValue(String pKey)
    {
        return getPresentationArticle().getFieldElementDefaultValue(pKey);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getPersons()
     */
    @Override
    public Collection getPersons()
    {
        // Persons, articles and related elements are all relations of the article, not of the
        // profile's person.
        return getPresentationArticle().getPersons();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getArticles()
     */
    @Override
    public List getArticles()
    {
        return getPresentationArticle().getArticles();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getArticles(java.util.Set)
     */
    @Override
    public List getArticles(Set pArticleTypes)
    {
        // The set of article types is passed through unchanged to filter related articles.
        return getPresentationArticle().getArticles(pArticleTypes);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getRelatedElements()
     */
    @Override
    public Map<String, PresentationElement> getRelatedElements()
    {
        // The map form returns every related element. The overload below narrows them by content
        // type names.
        return getPresentationArticle().getRelatedElements();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getRelatedElements(java.util.Set)
     */
    @Override
    public Set<PresentationElement> getRelatedElements(Set<String> pContentTypes)
    {
        return getPresentationArticle().getRelatedElements(pContentTypes);
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getInlineElements()
     */
    @Override
    public Map<String, PresentationElement> getInlineElements()
    {
        // Inline elements are kept apart from related elements and are also fetched from the
        // article.
        return getPresentationArticle().getInlineElements();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getStateName()
     */
    @Override
    public String getStateName()
    {
        return getPresentationArticle().getStateName();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getHashKey()
     */
    @Override
    public IOHashKey getHashKey()
    {
        // The hash key identifies the loaded article, not the person.
        return getPresentationArticle().getHashKey();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#isOwner()
     */
    @Override
    public boolean isOwner()
    {
        // Ownership is decided by the article.
        return getPresentationArticle().isOwner();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getSortDate()
     */
    @Override
    public Timestamp getSortDate()
    {
        // The sort timestamp is returned as the article gives it.
        return getPresentationArticle().getSortDate();
    }

    /**
     * @see neo.xredsys.api.Article#getId()
     */
    @Override
    public int getId()
    {
        // getId and getArticleId both read the loaded article, so the two always agree.
        return getPresentationArticle().getId();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getFieldNames()
     */
    @Override
    public List<String> getFieldNames()
    {
        // Field names, the field map and the tags below each trigger their own article lookup.
        return getPresentationArticle().getFieldNames();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getFields()
     */
    @Override
    public Map<String, PresentationProperty<?>> getFields()
    {
        return getPresentationArticle().getFields();
    }

    /**
     * @see neo.xredsys.presentation.PresentationArticle#getTags()
     */
    @Override
    public List<PresentationTag> getTags()
    {
        return getPresentationArticle().getTags();
    }

    /**
     * Fixed at construction. Apart from the article id, the profile keeps no article state.
     */
    private final PresentationPerson mPerson;
    private final int mArticleId;
}
