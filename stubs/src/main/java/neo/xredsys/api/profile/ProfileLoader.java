/*
 * Stand-in for the content engine's profile loader (IOAPI.getProfileLoader()): finds a site
 * user's profile by user id or user name in the content store's users.
 */
package neo.xredsys.api.profile;

import neo.xredsys.api.NoSuchObjectException;

public class ProfileLoader
{
    /** Publication ids are ignored: a user's profile is the same in every publication. */
    public Profile getProfile(int pUserId, int pPublicationId)
    {
        return new Profile(pUserId);
    }

    public Profile getProfile(String pUserName, int pPublicationId)
    {
        if (ProfileStore.user(pUserName) == null)
        {
            throw new NoSuchObjectException("No user named " + pUserName);
        }
        return new Profile(ProfileStore.user(pUserName).get("id").asInt());
    }
}
