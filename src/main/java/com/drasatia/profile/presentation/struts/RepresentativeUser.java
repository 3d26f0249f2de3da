/*
 * Stands in for a presentation user that is known only by id, together with the security Subject
 * it was created with. Each PresentationUser getter looks the user up again through the thread's
 * presentation loader and delegates to the result. Nothing is cached, so every call reflects the
 * loader's current data. The lookup runs inside AccessController.doPrivileged, so it executes with
 * this class's own permissions rather than those of the code calling it.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.security.auth.Subject;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.User;
import neo.xredsys.presentation.PresentationProfile;
import neo.xredsys.presentation.PresentationUser;

public class RepresentativeUser implements PresentationUser {
    private final Subject mSubject;
    private final int mUserId;

    /**
     * Package-private, so only this package can create one. It copies the id from pUser and keeps
     * no reference to the User itself.
     */
    RepresentativeUser(final User pUser,
                       final Subject pSubject) {
        mSubject = pSubject;
        mUserId = pUser.getId();
    }

    /**
     * The Subject is returned directly rather than through the delegate, so it is the only value
     * here that does not depend on the presentation loader.
     */
    public Subject getSubject() {
        return mSubject;
    }

    @Override
    public int getId() {
        return mUserId;
    }

    @Override
    public IOHashKey getHashKey() {
        // The hash key comes from the looked-up user rather than from mUserId, so it is whatever
        // key the loader's user reports.
        return getPresentationUser().getHashKey();
    }

    /**
     * Each call performs a fresh lookup. A caller that reads first name and surname therefore
     * triggers two separate loader lookups for the same id.
     */
    PresentationUser getPresentationUser() {
        return AccessController.doPrivileged(new PrivilegedAction<PresentationUser>() {
            @Override
            public PresentationUser run() {
                // RepresentativeUser.this is required because, inside the anonymous
                // PrivilegedAction, a plain this refers to the action object.
                return ThreadLocalPresentationLoader.getPresentationLoader()
                        .getUser(RepresentativeUser.this.getId());
            }
        });
    }

    /**
     * The date getters pass format and locale through unchanged; all formatting is done by the
     * delegate.
     */
    @Override
    public String getLastLoginDate() {
        return getPresentationUser().getLastLoginDate();
    }

    @Override
    public Date getLastLoginDateAsDate() {
        return getPresentationUser().getLastLoginDateAsDate();
    }

    @Override
    public String getLastLoginDate(final String pDateFormat) {
        return getPresentationUser().getLastLoginDate(pDateFormat);
    }

    @Override
    public String getLastLoginDate(final Locale pLocale) {
        return getPresentationUser().getLastLoginDate(pLocale);
    }

    @Override
    public String getLastLoginDate(final String pDateFormat,
                                   final Locale pLocale) {
        return getPresentationUser().getLastLoginDate(pDateFormat, pLocale);
    }

    @Override
    public Set getProfiles() {
        return getPresentationUser().getProfiles();
    }

    @Override
    public PresentationProfile getProfile(final String name) {
        return getPresentationUser().getProfile(name);
    }

    @Override
    public String getUserName() {
        return getPresentationUser().getUserName();
    }

    @Override
    public String getFirstName() {
        return getPresentationUser().getFirstName();
    }

    @Override
    public String getSurName() {
        return getPresentationUser().getSurName();
    }

    @Override
    public String getPersonName() {
        return getPresentationUser().getPersonName();
    }

    @Override
    public String getOccupation() {
        return getPresentationUser().getOccupation();
    }

    @Override
    public String getAddress() {
        return getPresentationUser().getAddress();
    }

    @Override
    public String getPostNumber() {
        return getPresentationUser().getPostNumber();
    }

    @Override
    public String getPostPlace() {
        return getPresentationUser().getPostPlace();
    }

    @Override
    public String getPhoneWorkDirect() {
        return getPresentationUser().getPhoneWorkDirect();
    }

    @Override
    public String getPhonePrivate() {
        return getPresentationUser().getPhonePrivate();
    }

    @Override
    public String getPhoneMobile() {
        return getPresentationUser().getPhoneMobile();
    }

    @Override
    public String getDescription() {
        return getPresentationUser().getDescription();
    }

    @Override
    public Date getCreationDateAsDate() {
        return getPresentationUser().getCreationDateAsDate();
    }

    @Override
    public String getCreationDate() {
        return getPresentationUser().getCreationDate();
    }

    @Override
    public String getCreationDate(final String pDateFormat) {
        return getPresentationUser().getCreationDate(pDateFormat);
    }

    @Override
    public String getCreationDate(final Locale pLocale) {
        return getPresentationUser().getCreationDate(pLocale);
    }

    @Override
    public String getCreationDate(final String pDateFormat,
                                  final Locale pLocale) {
        return getPresentationUser().getCreationDate(pDateFormat, pLocale);
    }

    @Override
    public Date getLastModifiedDateAsDate() {
        return getPresentationUser().getLastModifiedDateAsDate();
    }

    @Override
    public String getLastModifiedDate() {
        return getPresentationUser().getLastModifiedDate();
    }

    @Override
    public String getLastModifiedDate(final String pDateFormat) {
        return getPresentationUser().getLastModifiedDate(pDateFormat);
    }

    @Override
    public String getLastModifiedDate(final Locale pLocale) {
        return getPresentationUser().getLastModifiedDate(pLocale);
    }

    @Override
    public String getLastModifiedDate(final String pDateFormat,
                                      final Locale pLocale) {
        return getPresentationUser().getLastModifiedDate(pDateFormat, pLocale);
    }

    @Override
    public int getPublicationId() {
        return getPresentationUser().getPublicationId();
    }

    /**
     * Membership is answered by the delegate, while addGroup and removeGroup below change nothing,
     * so isMember never reflects calls to them.
     */
    @Override
    public boolean isMember(final String pGroupDn) {
        return getPresentationUser().isMember(pGroupDn);
    }

    public void addGroup(final String pGroupDn) {
        // does nothing
    }

    public void removeGroup(final String pGroupDn) {
        // does nothing
    }

    @Override
    public String getEmail() {
        return getPresentationUser().getEmail();
    }
}
