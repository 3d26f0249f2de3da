/*
 * Read-only view of a person record: name parts, contact details, occupation, description,
 * profiles, email and owning publication, plus creation and last-modified dates. Each date is
 * offered as a Date and as strings, with overloads taking a pattern, a locale or both.
 */
package neo.xredsys.presentation;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public interface PresentationPerson extends PresentationObject, Serializable {
    public String getFirstName();
    public String getSurName();
    public String getPersonName();
    public String getOccupation();
    public String getAddress();
    public String getPostNumber();
    public String getPostPlace();
    public String getPhoneWorkDirect();
    public String getPhonePrivate();
    public String getPhoneMobile();
    public String getDescription();
    public Date getCreationDateAsDate();
    public String getCreationDate();
    public String getCreationDate(String pPattern);
    public String getCreationDate(Locale pLocale);
    public String getCreationDate(String pPattern, Locale pLocale);
    public Date getLastModifiedDateAsDate();
    public String getLastModifiedDate();
    public String getLastModifiedDate(String pPattern);
    public String getLastModifiedDate(Locale pLocale);
    public String getLastModifiedDate(String pPattern, Locale pLocale);
    /**
     * Raw Set; the element type is not declared, whereas getProfile returns a PresentationProfile
     * by name.
     */
    public Set getProfiles();
    public PresentationProfile getProfile(String pName);
    public int getPublicationId();
    public String getEmail();

}
