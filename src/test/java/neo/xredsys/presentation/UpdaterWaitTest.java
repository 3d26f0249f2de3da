/*
 * Checks that a read asking for a fresh copy from the pool manager or the article manager returns
 * once the updater's refresh of that object ends, within 1.5 seconds. Both managers share one
 * UpdatePresentationObject, started with doStartService and stopped at the end. Its callback does
 * nothing, so each refresh only has to pass through the updater.
 */
package neo.xredsys.presentation;

import static com.drasatia.presentation.Fakes.fake;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import neo.util.cache.Cache;

import org.junit.Test;

/** J25 rule: a reader that takes no stale copy waits for the updater's refresh, and no longer. */
public class UpdaterWaitTest
{
    @Test
    public void aFreshReadReturnsAsSoonAsTheRefreshOfItsObjectEnds () throws Exception
    {
        // Both managers get this updater, so a refresh queued on it is what their reads wait for.
        UpdatePresentationObject updater = new UpdatePresentationObject (50);
        updater.setCallback (pId -> { });
        updater.doStartService ();

        ApplicationPresentationPoolManager pools = new ApplicationPresentationPoolManager ();
        pools.setUpdater (updater);
        pools.setCache (new Cache<Integer, PresentationPool> ());
        // The objects are cached beforehand so each read has something to return once the refresh
        // ends.
        pools.getCache ().addObject (11, fake (PresentationPool.class));
        ApplicationArticlePresentationManager articles = new ApplicationArticlePresentationManager ();
        articles.setUpdater (updater);
        articles.setCache (new Cache<Integer, PresentationArticle> ());
        articles.getArticlePresentationCache ().addObject (100, fake (PresentationArticle.class));

        // Queuing the refresh of object 11 before the read gives the read a refresh in progress to
        // wait on.
        updater.update (11, -1);
        long start = System.currentTimeMillis ();
        assertNotNull (pools.getActivePool (11, false));
        // The elapsed time goes into the failure message, so a failure shows how long the read
        // actually waited.
        assertTrue (System.currentTimeMillis () - start + " ms", System.currentTimeMillis () - start < 1500);

        updater.update (100, -1);
        start = System.currentTimeMillis ();
        assertNotNull (articles.getArticle (100, -1, false));
        assertTrue (System.currentTimeMillis () - start + " ms", System.currentTimeMillis () - start < 1500);
        updater.doStopService ();
    }
}
