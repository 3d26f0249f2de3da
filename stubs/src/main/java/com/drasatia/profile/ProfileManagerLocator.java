/*
 * Stand-in for the maker's profile manager locator: hands out the profile manager configured on
 * the global bus at /com/drasatia/profile/ProfileManager.
 */
package com.drasatia.profile;

import neo.nursery.GlobalBus;

public final class ProfileManagerLocator
{
    private static final ProfileManagerLocator sInstance = new ProfileManagerLocator();

    public static ProfileManagerLocator getInstance()
    {
        return sInstance;
    }

    public ProfileManager getProfileManager()
    {
        return (ProfileManager) GlobalBus.lookupSafe("/com/drasatia/profile/ProfileManager");
    }
}
