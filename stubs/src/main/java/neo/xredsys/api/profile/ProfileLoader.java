/*
 * Stand-in for the content engine's profile loader (IOAPI.getProfileLoader()): finds a site
 * user's profile by user id or user name in the content store's users.
 */
package neo.xredsys.api.profile;

import com.fasterxml.jackson.databind.node.ObjectNode;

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
        ObjectNode user = ProfileStore.user(pUserName);
        if (user == null)
        {
            throw new NoSuchObjectException("No user named " + pUserName);
        }
        return new Profile(user.get("id").asInt());
    }
}
