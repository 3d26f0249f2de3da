/*
 * Caches presentation views of users and keeps them current by listening to repository events.
 * createNewObject overrides the base-class hook: it loads the user through the injected
 * ObjectLoader and wraps it in a PresentationUserImpl, and getPresentationUser casts what the
 * inherited getObject returns. doStartService needs both the EventManager and the ObjectLoader set
 * first, then registers this object as both listener and filter. acceptEvent picks the events, and
 * handleEvent expires or drops the cached entry by object id.
 */
package com.drasatia.profile.presentation;

import neo.xredsys.api.EventManager;
import neo.xredsys.api.IOEvent;
import neo.xredsys.api.IOEventFilter;
import neo.xredsys.api.IOEventListener;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.User;
import neo.xredsys.presentation.AbstractPresentationManager;
import neo.xredsys.presentation.PresentationUser;
import neo.xredsys.presentation.UserPresentationManager;

import org.apache.commons.lang.Validate;

/**
 * Default implementation of neo.xredsys.presentation.UserPresentationManager
 * interface
 * 
 * @see neo.xredsys.presentation.UserPresentationManager
 * 
 */
public class DefaultUserPresentationManager extends AbstractPresentationManager
        implements
            UserPresentationManager,
            IOEventListener,
            IOEventFilter
{
    public EventManager getEventManager()
    {
        return mEventManager;
    }

    public void setEventManager(EventManager pEventManager)
    {
        mEventManager = pEventManager;
    }

    public ObjectLoader getObjectLoader()
    {
        return mObjectLoader;
    }

    public void setObjectLoader(ObjectLoader pObjectLoader)
    {
        mObjectLoader = pObjectLoader;
    }

    /**
     * @see neo.xredsys.presentation.AbstractPresentationManager#getManagerName()
     */
    @Override
    protected String getManagerName()
    {
        return "user";
    }

    /**
     * @see neo.xredsys.presentation.AbstractPresentationManager#createNewObject
     */
    @Override
    protected Object createNewObject(int userId)
    {
        // The loaded user goes straight into PresentationUserImpl, whose constructor rejects null
        // with IllegalArgumentException and also loads the user's profile articles.
        User user = getObjectLoader().getUser(userId, -1);
        return new PresentationUserImpl(user);
    }

    /**
     * @see neo.xredsys.presentation.UserPresentationManager#getPresentationUser(int)
     */
    public PresentationUser getPresentationUser(int userId)
    {
        return (PresentationUser) getObject(userId);
    }

    public void doStartService()
    {
        // Fails at start with IllegalArgumentException, so a missing collaborator is reported here
        // and not on a later lookup or event.
        Validate.notNull(getEventManager(), "EventManager is not set");
        Validate.notNull(getObjectLoader(), "ObjectLoader is not set");
        // The same object is passed as listener and as filter, so acceptEvent and handleEvent work
        // as a pair on this manager's cache.
        getEventManager().registerListener(this, this);
    }

    public void doStopService()
    {
        getEventManager().unregisterListener(this);
    }

    public void handleEvent(IOEvent event) throws Exception
    {
        // Both branches act only on the key's object id; any other event type falls through and
        // leaves the cache untouched.
        IOHashKey key = event.getObjectKey();
        // event types 3, 101 and 102 expire the cached user, type 2 drops it
        if (event.getType() == 3
                || event.getType() == 101
                || event.getType() == 102)
        {
            expire(key.getObjectId());
        }
        else if (event.getType() == 2)
        {
            drop(key.getObjectId());
        }
    }

    public boolean acceptEvent(IOEvent event) throws Exception
    {
        IOHashKey key = event.getObjectKey();
        // Plain and relation events are tested against different pairs. Plain events pass for
        // object type 5 or 9 with event type 3 or 2. Relation events pass only for object type 9
        // with event type 101 or 102. For example, a relation event of type 3 on object type 9 is
        // rejected.
        if (event.isRelationEvent() == false)
        {
            if ((key.getObjectType() == 5 || key.getObjectType() == 9)
                    && (event.getType() == 3 || event.getType() == 2))
            {
                return true;
            }
        }
        else
        {
            if (key.getObjectType() == 9
                    && (event.getType() == 101 || event.getType() == 102))
            {
                return true;
            }
        }
        // Every other combination is refused, including relation events on object type 5.
        return false;
    }

    private EventManager mEventManager;

    private ObjectLoader mObjectLoader;
}
