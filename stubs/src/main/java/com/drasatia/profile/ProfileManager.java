/*
 * Stand-in for the maker's profile manager (sign-in and site-user administration): a plain
 * manager over the content store's users. Users entries carry "password", "accountExpired",
 * "credentialExpired" and "active" (activated at the first login); changes go through
 * Store.update, so the next request sees them.
 */
package com.drasatia.profile;

import java.security.Principal;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.User;
import neo.xredsys.api.profile.Profile;
import neo.xredsys.api.profile.ProfileStore;
import neo.xredsys.api.profile.ProfileTransaction;
import neo.xredsys.stub.Store;

public class ProfileManager
{
    private static final String PASSWORD_CHARACTERS =
            "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** The login context is handed out already authenticated: its entry is never run. */
    private static final Configuration LOGIN_CONFIGURATION = new Configuration()
    {
        public AppConfigurationEntry[] getAppConfigurationEntry(String pName)
        {
            return new AppConfigurationEntry[] {new AppConfigurationEntry(ProfileManager.class.getName(),
                    AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                    Collections.<String, Object>emptyMap())};
        }
    };

    private final SecureRandom mRandom = new SecureRandom();

    public LoginContext login(String pUserName, String pPassword) throws LoginException
    {
        ObjectNode user = ProfileStore.user(pUserName);
        if (user == null || !user.hasNonNull("password") || !user.get("password").asText().equals(pPassword))
        {
            throw new FailedLoginException("Wrong user name or password for " + pUserName);
        }
        if (user.path("accountExpired").asBoolean())
        {
            throw new AccountExpiredException("The account of " + pUserName + " has expired");
        }
        if (user.path("credentialExpired").asBoolean())
        {
            throw new CredentialExpiredException("The password of " + pUserName + " has expired");
        }
        final int id = user.get("id").asInt();
        Store.get().update(root -> ProfileStore.byId(root.path("users"), id).put("lastLogin", ProfileStore.now()));
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(id, pUserName));
        return new LoginContext("drasatia", subject, null, LOGIN_CONFIGURATION);
    }

    public User getUser(LoginContext pLoginContext)
    {
        return getUser(pLoginContext.getSubject());
    }

    /** The user of the subject's principal, or null when the subject holds none. */
    public User getUser(Subject pSubject)
    {
        Set<UserPrincipal> principals = pSubject.getPrincipals(UserPrincipal.class);
        if (principals.isEmpty())
        {
            return null;
        }
        return IOAPI.getAPI().getObjectLoader().getUser(principals.iterator().next().mId, -1);
    }

    public Profile getProfile(int pUserId)
    {
        return new Profile(pUserId);
    }

    public boolean isActive(Profile pProfile)
    {
        return userEntry(pProfile).path("active").asBoolean();
    }

    public void activate(Profile pProfile)
    {
        final int id = pProfile.getProfilePerson().getId();
        Store.get().update(root -> ProfileStore.byId(root.path("users"), id).put("active", true));
    }

    public ProfileTransaction lock(Profile pProfile) throws IllegalOperationException
    {
        return new ProfileTransaction(pProfile.getProfilePerson().getId());
    }

    public void update(ProfileTransaction pTransaction) throws IllegalOperationException
    {
        pTransaction.update();
    }

    public ProfileTransaction create() throws IllegalOperationException
    {
        return new ProfileTransaction(0);
    }

    /** Stores the new user (inactive until the first login) and returns its generated password. */
    public String create(ProfileTransaction pTransaction) throws IllegalOperationException
    {
        pTransaction.update();
        final int id = pTransaction.getId();
        final String password = newPassword();
        Store.get().update(root -> ProfileStore.byId(root.path("users"), id)
                .put("password", password).put("active", false));
        return password;
    }

    /** Removes the user, its profile articles and its profile. */
    public void delete(Profile pProfile)
    {
        final int id = pProfile.getProfilePerson().getId();
        Store.get().update(root -> {
            for (JsonNode article : ProfileStore.profile(root, id).path("articles"))
            {
                ProfileStore.remove(root.path("articles"), "id", article.asInt());
            }
            ProfileStore.remove(root.path("profiles"), "user", id);
            ProfileStore.remove(root.path("users"), "id", id);
        });
    }

    /** Gives the user a new generated password and returns it. */
    public String resetPassword(String pUserName) throws IllegalOperationException
    {
        ObjectNode user = ProfileStore.user(pUserName);
        if (user == null)
        {
            throw new IllegalOperationException("No user named " + pUserName);
        }
        String password = newPassword();
        storePassword(user.get("id").asInt(), password);
        return password;
    }

    public void setPassword(User pUser, String pOldPassword, String pNewPassword) throws IllegalOperationException
    {
        JsonNode user = ProfileStore.byId(Store.get().root().path("users"), pUser.getId());
        if (!user.path("password").asText().equals(pOldPassword))
        {
            throw new IllegalOperationException("Wrong password for " + pUser.getUserName());
        }
        if (pNewPassword == null || pNewPassword.isEmpty())
        {
            throw new IllegalOperationException("Empty password for " + pUser.getUserName());
        }
        storePassword(pUser.getId(), pNewPassword);
    }

    private void storePassword(final int pUserId, final String pPassword)
    {
        Store.get().update(root -> ProfileStore.byId(root.path("users"), pUserId)
                .put("password", pPassword).put("credentialExpired", false));
    }

    private String newPassword()
    {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++)
        {
            password.append(PASSWORD_CHARACTERS.charAt(mRandom.nextInt(PASSWORD_CHARACTERS.length())));
        }
        return password.toString();
    }

    private static JsonNode userEntry(Profile pProfile)
    {
        return ProfileStore.byId(Store.get().root().path("users"), pProfile.getProfilePerson().getId());
    }

    /** The principal the login puts into the subject: the signed-in user. */
    private static final class UserPrincipal implements Principal
    {
        private final int mId;
        private final String mName;

        UserPrincipal(int pId, String pName)
        {
            mId = pId;
            mName = pName;
        }

        public String getName()
        {
            return mName;
        }
    }
}
