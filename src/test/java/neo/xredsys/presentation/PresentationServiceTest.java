/*
 * Checks which engine events PresentationService accepts and which expire, drop or list calls each
 * handled event causes, in order. setUp wires every manager to a fake that records its calls as
 * strings in mCalls, and the pool manager answers cached pools from mCachedPools. As a result,
 * each test can assert the exact sequence of recorded calls. The relation loader answers one
 * "image" relation whose keys carry 100 and 500 for any lookup, so events on 500 reach article
 * 100.
 */
package neo.xredsys.presentation;

import static com.drasatia.presentation.Fakes.event;
import static com.drasatia.presentation.Fakes.fake;
import static com.drasatia.presentation.Fakes.relation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neo.xredsys.api.Article;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Pool;
import neo.xredsys.api.ReferenceEntity;
import neo.xredsys.api.RelationLoader;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.api.TypeManager;

import org.junit.Before;
import org.junit.Test;

/** J25 rules: which engine events PresentationService takes and what each one expires. */
public class PresentationServiceTest
{
    /**
     * Shared by all the fakes, so one list records the order of calls across managers.
     */
    private final List<String> mCalls = new ArrayList<String> ();
    /**
     * Keyed by section id, as getPoolFromCache receives it; empty until a test puts a pool in.
     */
    private final Map<Integer, PresentationPool> mCachedPools = new HashMap<Integer, PresentationPool> ();
    private final PresentationService mService = new PresentationService ();

    @Before
    public void setUp ()
    {
        // The "drop(..)" and "expireArticle(..)" entries in the expected lists come from this
        // fake.
        mService.setArticlePresentationManager (fake (ArticlePresentationManager.class, mCalls));
        mService.setPresentationPoolManager (new ApplicationPresentationPoolManager () {
            public void expirePool (int pSectionId) { mCalls.add ("expirePool(" + pSectionId + ")"); }
            public PresentationPool getPoolFromCache (int pSectionId) { return mCachedPools.get (pSectionId); }
        });
        // The list manager records under "expireList" and "dropList" so its calls can be told
        // apart from the pool manager's "expirePool".
        mService.setPresentationListManager (new PresentationListManager () {
            public void expirePool (int pPoolId) { mCalls.add ("expireList(" + pPoolId + ")"); }
            public void drop (int pPoolId) { mCalls.add ("dropList(" + pPoolId + ")"); }
        });
        mService.setPresentationSectionManager (new PresentationSectionManager () {
            public void expireSection (int pSectionId) { mCalls.add ("expireSection(" + pSectionId + ")"); }
        });
        mService.setObjectLoader (fake (ObjectLoader.class, "getSection", fake (Section.class)));
        mService.setRelationLoader (fake (RelationLoader.class, "getReferringArticleRelations",
            new IORelation[] {new IORelation (new IOHashKey (1, 100, 1), "image", new IOHashKey (5, 500, 1))}));
        mService.setTypeManager (fake (TypeManager.class));
    }

    @Test
    public void acceptTakesAllButCreationsOfArticlesSectionsAndPoolsAndChangesOfEntities ()
    {
        // A null event is rejected rather than causing an error.
        assertFalse (mService.accept (null));
        // For object types 1 to 3, codes 2, 3, 4, 101 and 102 are accepted, while 1 and 201 to 204
        // are rejected.
        for (int objectType : new int[] {1, 2, 3})
        {
            for (int code : new int[] {2, 3, 4, 101, 102})
            {
                assertTrue (objectType + "/" + code, mService.accept (event (code, objectType, 1, null)));
            }
            for (int code : new int[] {1, 201, 202, 203, 204})
            {
                assertFalse (objectType + "/" + code, mService.accept (event (code, objectType, 1, null)));
            }
        }
        // Object type 5 accepts codes 3, 4, 101 and 102 but not 1 or 2, and type 9 is rejected
        // even with code 3.
        for (int code : new int[] {3, 4, 101, 102})
        {
            assertTrue (mService.accept (event (code, 5, 500, null)));
        }
        assertFalse (mService.accept (event (1, 5, 500, null)));
        assertFalse (mService.accept (event (2, 5, 500, null)));
        assertFalse (mService.accept (event (3, 9, 400, null)));
    }

    @Test
    public void sectionAndPoolEventsExpireTheirSectionsPoolsAndLists ()
    {
        // Both pools sit in section 11 and differ in type, so the service's reaction to type
        // decides whether a list is expired or dropped.
        Pool list = fake (Pool.class, "getId", 202, "getSectionId", 11, "getType", new Type (Type.PoolType, 2, "list"));
        Pool front = fake (Pool.class, "getId", 201, "getSectionId", 11, "getType", new Type (Type.PoolType, 1, "frontpage"));
        // Traced in order: each section event gives expireSection for its id, even with a null
        // object; the relation gives expireArticle(100); the code 3 list event gives
        // expireList(202) and then expirePool(11); and the code 2 list event gives dropList(202).
        mService.handle (event (3, 2, 11, fake (Section.class, "getId", 11)));
        mService.handle (event (4, 2, 12, null));
        mService.handle (relation (102, 2, 11, 1, 100, null));
        mService.handle (event (3, 3, 202, list));
        mService.handle (event (2, 3, 202, list));
        mService.handle (relation (101, 3, 201, 1, 100, front));
        // a removal expires the pool only if its cached copy (kept by section) still has the article
        mService.handle (relation (102, 3, 201, 1, 100, front));
        // Keyed 11, the pool's section id, not its id 201; inPool answering true makes the
        // repeated removal expire the pool.
        mCachedPools.put (11, fake (PresentationPool.class, "inPool", true));
        mService.handle (relation (102, 3, 201, 1, 100, front));
        // Eight calls in all: the first removal of the front page pool records nothing, because
        // mCachedPools was still empty.
        assertEquals (Arrays.asList ("expireSection(11)", "expireSection(12)", "expireArticle(100)", "expireList(202)", "expirePool(11)",
            "dropList(202)", "expirePool(11)", "expirePool(11)"), mCalls);
    }

    @Test
    public void articleAndEntityEventsExpireTheArticlesTheyTouch ()
    {
        // Traced: code 2 on article 100 only drops it, code 3 only expires it, and code 4 on the
        // non-live article 5000 drops it and expires the pool cached for its section 10.
        mService.handle (event (2, 1, 100, null));
        mService.handle (event (3, 1, 100, fake (Article.class, "getId", 100)));
        mCachedPools.put (10, fake (PresentationPool.class, "inPool", true));
        Section root = fake (Section.class, "getId", 10);
        mService.handle (event (4, 1, 5000, fake (Article.class, "getId", 5000, "isLive", false, "getSections", new Section[] {root})));
        // An entity event reaches article 100 through the relation loader, while the relation
        // event names article 110 directly.
        mService.handle (event (3, 5, 500, fake (ReferenceEntity.class, "getId", 500)));
        mService.handle (relation (102, 5, 500, 1, 110, null));
        assertEquals (Arrays.asList ("drop(100)", "expireArticle(100)", "drop(5000)", "expirePool(10)", "expireArticle(100)",
            "expireArticle(110)"), mCalls);
    }
}
