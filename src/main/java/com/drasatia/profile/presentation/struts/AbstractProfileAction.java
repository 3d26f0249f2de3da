/*
 * Base for the profile actions. It holds one ProfileManager, which is either passed in or fetched
 * by the no-argument constructor from the ProfileManagerLocator singleton. Subclasses reach it
 * only through the final getter.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.profile.ProfileManager;
import com.drasatia.profile.ProfileManagerLocator;
import com.drasatia.tools.struts.ForwardAction;

import org.apache.log4j.Category;

/**
 * Base class for user-actions. Provides a convenience method
 * for retrieving the ProfileManager.
 * 
 */
public abstract class AbstractProfileAction
    extends
        ForwardAction
{
    protected final Category LOGGER = Category.getInstance(getClass());
    private ProfileManager manager;
    
    public AbstractProfileAction()
    {
        // The locator is asked once, here; the field is never reassigned afterwards.
        this(ProfileManagerLocator.getInstance().getProfileManager());
    }
    
    public AbstractProfileAction(ProfileManager manager)
    {
        this.manager = manager;
    }

	/**
     * @return Returns the manager.
     */
    public final ProfileManager getProfileManager()
    {
        return manager;
    }
}
