/*
 * Checks which person, entity and relation events the user presentation manager accepts. It then
 * starts the manager against the stub event manager, object loader and cache, and checks that a
 * store update to user 400 reaches the cached user and a deletion drops it. The refresh is
 * asynchronous, so the test polls for it.
 */
package com.drasatia.profile.presentation;

import static com.drasatia.presentation.Fakes.event;
import static com.drasatia.presentation.Fakes.relation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.node.ObjectNode;

import neo.util.cache.Cache;
import neo.xredsys.api.profile.ProfileStore;
import neo.xredsys.stub.Store;
import neo.xredsys.stub.StoreEventManager;
import neo.xredsys.stub.StoreObjectLoader;

import org.junit.Test;

/** J25 rules: the user presentation manager follows person events. */
public class DefaultUserPresentationManagerTest
{
    private final DefaultUserPresentationManager mManager = new DefaultUserPresentationManager ();

    @Test
    public void acceptEventTakesPersonAndEntityChangesAndPersonRelations () throws Exception
    {
        for (int[] accepted : new int[][] {{3, 9}, {2, 9}, {3, 5}, {2, 5}})
        {
            // Every case uses 400 as the third argument, the user id loaded in the next test; only
            // the first two arguments vary between accepted and ignored.
            assertTrue (mManager.acceptEvent (event (accepted[0], accepted[1], 400, null)));
        }
        for (int[] ignored : new int[][] {{1, 9}, {4, 9}, {101, 9}, {3, 1}, {2, 2}})
        {
            assertFalse (mManager.acceptEvent (event (ignored[0], ignored[1], 400, null)));
        }
        assertTrue (mManager.acceptEvent (relation (101, 9, 400, 1, 150, null)));
        assertTrue (mManager.acceptEvent (relation (102, 9, 400, 1, 150, null)));
        // The same 9 and 400 as an accepted relation, but with 3 as the first argument, is
        // ignored.
        assertFalse (mManager.acceptEvent (relation (3, 9, 400, 1, 150, null)));
        assertFalse (mManager.acceptEvent (relation (101, 5, 500, 1, 100, null)));
    }

    @Test
    public void aChangedUserIsRefreshedAndADeletedOneDropped () throws Exception
    {
        mManager.setEventManager (new StoreEventManager ());
        mManager.setObjectLoader (new StoreObjectLoader ());
        mManager.setCache (new Cache<Object, Object> ());
        // All three collaborators are set before the service starts.
        mManager.doStartService ();
        assertEquals ("John", mManager.getPresentationUser (400).getFirstName ());

        // The change arrives through the event manager, so the loop re-reads every 100 ms for up
        // to 10 seconds; if it never shows, the assert after the loop fails.
        Store.get ().update (root -> user (root).put ("firstName", "Johnny"));
        long end = System.currentTimeMillis () + 10000;
        while (!"Johnny".equals (mManager.getPresentationUser (400).getFirstName ()) && System.currentTimeMillis () < end)
        {
            Thread.sleep (100);
        }
        assertEquals ("Johnny", mManager.getPresentationUser (400).getFirstName ());

        Store.get ().update (root -> ProfileStore.remove (root.path ("users"), "id", 400));
        // Checked straight after the removal, with no polling.
        assertNull (mManager.getCache ().getObject (400));
        mManager.doStopService ();
    }

    private static ObjectNode user (ObjectNode pRoot)
    {
        // Finds the user node with id 400 under "users" in the store root.
        return ProfileStore.byId (pRoot.path ("users"), 400);
    }
}
