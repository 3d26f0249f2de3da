/*
 * Builds a read-only presentation snapshot of a user. init copies the user's fields once. It also
 * loads the user's profile articles into a map keyed by title, holding PresentationProfileImpl
 * views that point back at this object, and copies group names into a set for isMember. Date
 * getters return the stored Date or format it through getDateFromMap, which keeps a separate text
 * cache per date field, keyed by format and locale.
 */
package com.drasatia.profile.presentation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import neo.util.StringUtil;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.User;
import neo.xredsys.presentation.PresentationProfile;
import neo.xredsys.presentation.PresentationUser;

import org.apache.commons.lang.Validate;

public class PresentationUserImpl implements PresentationUser
{
    public PresentationUserImpl(User pUser)
    {
        Validate.notNull(pUser);
        // init does all the loading, including a profile lookup, so construction already reaches
        // the repository.
        init(pUser);
    }

    void init(User user)
    {
        userName = user.getUserName();
        firstName = user.getFirstName();
        surName = user.getSurName();
        personName = user.getName();
        occupation = user.getOccupation();
        address = user.getAddress();
        postNumber = user.getPostNumber();
        postPlace = user.getPostPlace();
        phoneWorkDirect = user.getPhoneWorkDirect();
        phonePrivate = user.getPhonePrivate();
        phoneMobile = user.getPhoneMobile();
        description = user.getDescription();
        email = user.getEmailAddress();
        creationDate = user.getCreationDate();
        lastModifiedDate = user.getLastModified();
        lastLoginDate = user.getLastLogin();
        publicationId = user.getOwnerPublicationId();
        id = user.getId();
        mHashKey = user.getHashKey();
        birthDateMap = new HashMap();
        creationDateMap = new HashMap();
        lastModifiedDateMap = new HashMap();
        lastLoginDateMap = new HashMap();
        profileMap = new HashMap();
        // The profile loader is reached through the static IOAPI entry point, not through the
        // manager's ObjectLoader.
        Article[] profiles = IOAPI.getAPI().getProfileLoader().getProfile(
                user.getId(), -1).getProfileArticles();
        for (int i = 0; i < profiles.length; i++)
        {
            // Keyed by article title, so when two profile articles share a title only the later
            // one stays. Each view gets this object as its person and fetches its article lazily.
            profileMap.put(profiles[i].getTitle(),
                    new PresentationProfileImpl(this, profiles[i].getId()));
        }

        groups = new HashSet();
        String[] groupNames = user.getGroups();
        // A null group array leaves the set empty, so isMember then returns false for any name.
        if (groupNames != null)
        {
            for (int i = 0; i < groupNames.length; i++)
            {
                groups.add(groupNames[i]);
            }
        }
    }

    public String getPhoneWorkDirect()
    {
        return phoneWorkDirect;
    }

    public String getPhonePrivate()
    {
        return phonePrivate;
    }

    public String getPhoneMobile()
    {
        return phoneMobile;
    }

    public String getDescription()
    {
        return description;
    }

    public Date getCreationDateAsDate()
    {
        return creationDate;
    }

    public String getCreationDate()
    {
        // Null format and null locale select the default output in the JVM default locale: a
        // medium date, a space, then a short time.
        return getCreationDate(null, null);
    }

    public String getCreationDate(String pDateFormat)
    {
        return getCreationDate(pDateFormat, null);
    }

    public String getCreationDate(Locale pLocale)
    {
        return getCreationDate(null, pLocale);
    }

    public String getCreationDate(String pDateFormat, Locale pLocale)
    {
        return getDateFromMap(this.getCreationDateAsDate(), pDateFormat,
                pLocale, creationDateMap);
    }

    public Date getLastModifiedDateAsDate()
    {
        return lastModifiedDate;
    }

    public String getLastModifiedDate()
    {
        return getLastModifiedDate(null, null);
    }

    public String getLastModifiedDate(String pDateFormat)
    {
        return getLastModifiedDate(pDateFormat, null);
    }

    public String getLastModifiedDate(Locale pLocale)
    {
        return getLastModifiedDate(null, pLocale);
    }

    public String getLastModifiedDate(String pDateFormat, Locale pLocale)
    {
        return getDateFromMap(this.getLastModifiedDateAsDate(), pDateFormat,
                pLocale, lastModifiedDateMap);
    }

    public Date getLastLoginDateAsDate()
    {
        return lastLoginDate;
    }

    public String getLastLoginDate()
    {
        return getLastLoginDate(null, null);
    }

    public String getLastLoginDate(String pDateFormat)
    {
        return getLastLoginDate(pDateFormat, null);
    }

    public String getLastLoginDate(Locale pLocale)
    {
        return getLastLoginDate(null, pLocale);
    }

    public String getLastLoginDate(String pDateFormat, Locale pLocale)
    {
        return getDateFromMap(this.getLastLoginDateAsDate(), pDateFormat,
                pLocale, lastLoginDateMap);
    }

    public String getUserName()
    {
        return userName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getSurName()
    {
        return surName;
    }

    public String getPersonName()
    {
        return personName;
    }

    public String getOccupation()
    {
        return occupation;
    }

    public String getAddress()
    {
        return address;
    }

    public String getPostNumber()
    {
        return postNumber;
    }

    public String getPostPlace()
    {
        return postPlace;
    }

    private String userName;

    private String firstName;

    private String surName;

    private String personName;

    private String occupation;

    private String address;

    private String postNumber;

    private String postPlace;

    private String phoneWorkDirect;

    private String phonePrivate;

    private String phoneMobile;

    private String description;

    private String email;

    /**
     * Stored as the user returns it. getDateFromMap turns a null value into an empty string.
     */
    private Date creationDate;

    private Date lastModifiedDate;

    private Date lastLoginDate;

    /**
     * A null date returns an empty string and is never cached. The key joins the format text and
     * the locale text, so a null format appends the word null. For example, format null with
     * locale en_US gives the key nullen_US, and format yyyy-MM-dd with locale fr gives
     * yyyy-MM-ddfr.
     */
    private String getDateFromMap(Date date, String formated, Locale locale,
            Map map)
    {
        // Formatted dates are cached in the map, keyed by format and locale,
        // since formatting them is expensive
        if (date == null)
        {
            return "";
        }

        if (locale == null)
        {
            locale = Locale.getDefault();
        }
        StringBuffer key = new StringBuffer();
        key.append(formated);
        key.append(locale.toString());

        Object returnValue = map.get(key.toString());
        if (returnValue != null)
        {
            return (String) returnValue;
        }

        String dateString = "";
        // When the format counts as empty, the locale's medium date and short time are joined with
        // a single space.
        if (StringUtil.isEmpty(formated))
        {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM,
                    locale);
            dateString = df.format(date) + " "; //$NON-NLS-1$
            df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
            dateString += df.format(date);
        }
        else
        {
            // A pattern that SimpleDateFormat rejects throws IllegalArgumentException before
            // anything is put in the map.
            SimpleDateFormat sdf = new SimpleDateFormat(formated, locale);
            dateString = sdf.format(date);
        }
        // Each map serves one date field, so the same key in two maps holds different text.
        map.put(key.toString(), dateString);
        return dateString;
    }

    /**
     * @see neo.xredsys.presentation.PresentationUser#getProfiles()
     */
    public Set getProfiles()
    {
        // Builds a new set on every call, so callers can change it without touching profileMap.
        return new HashSet(profileMap.values());
    }

    /**
     * @see neo.xredsys.presentation.PresentationUser#getProfile(java.lang.String)
     */
    public PresentationProfile getProfile(String name)
    {
        // Matches the exact profile article title and returns null for an unknown name.
        return (PresentationProfile) profileMap.get(name);
    }

    /**
     * @see neo.xredsys.presentation.PresentationUser#getPublicationId()
     */
    public int getPublicationId()
    {
        return publicationId;
    }

    private int publicationId;

    private int id;

    private Map birthDateMap;

    private Map creationDateMap;

    private Map lastModifiedDateMap;

    private Map lastLoginDateMap;

    /**
     * Maps each profile title to its PresentationProfileImpl and is filled once in init.
     */
    private Map profileMap;

    private IOHashKey mHashKey;

    /**
     * @see neo.xredsys.presentation.PresentationUser#getId()
     */
    public int getId()
    {
        return id;
    }

    /**
     * @see neo.xredsys.presentation.PresentationUser#getHashKey()
     */
    public IOHashKey getHashKey()
    {
        return mHashKey;
    }

    /**
     * @see neo.xredsys.presentation.PresentationUser#isMember(java.lang.String)
     */
    public boolean isMember(String pGroupDn)
    {
        // Uses HashSet equality, so the match is exact and case-sensitive against the names copied
        // in init.
        return groups.contains(pGroupDn);
    }

    private Set groups;
    
    public String getEmail()
    {
        return email;
    }

}
