/*
 * Presents a list pool as a list of presentation articles, copying the pool's id, name, dates and
 * article handles when constructed. Only articles the ArticlePresentationManager reports as live
 * for the owner publication are visible. The inner LiveArticleList filters lazily: get checks
 * handles only as far as the requested position, while size checks them all, and both keep the
 * resulting article ids for ten seconds under a read-write lock. Articles are loaded through the
 * PresentationLoader on every access rather than held here.
 */
package neo.xredsys.presentation;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import neo.xredsys.api.EditableContentList;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.ListPool;

import org.apache.commons.lang.Validate;

public class PresentationListImpl implements PresentationList, PresentationObject {
    /**
     * Milliseconds the filtered id list stays valid before liveness is checked again.
     */
    private static final long PRESENTATION_ARTICLE_CACHE_TIME = 10000;

    private List<PresentationArticle> mPresentationArticles;
    private final PresentationLoader mPresentationLoader;
    private final IOHashKey mHashKey;
    private final int mId;
    private int mOwnerPublicationId;
    private Date mCreationDate;
    private String mName;
    private Date mLastModifiedDate;
    private ArticlePresentationManager mArticlePresentationManager;

    public PresentationListImpl(ListPool pListPool, PresentationLoader pPresentationLoader,
                                ArticlePresentationManager pArticlePresentationManager) {
        mArticlePresentationManager = pArticlePresentationManager;
        Validate.notNull(pListPool, "List pool may not be null");
        Validate.notNull(pPresentationLoader, "PresentationLoader may not be null");
        Validate.notNull(pArticlePresentationManager, "ArticlePresentationManager may not be null");
        mPresentationLoader = pPresentationLoader;

        mId = pListPool.getId();
        mOwnerPublicationId = pListPool.getOwnerPublicationId();
        mHashKey = pListPool.getHashKey();
        EditableContentList.Value value = pListPool.getContentList().getItems();
        // The candidate handles are fixed from here on; only their liveness is rechecked later.
        mPresentationArticles = new LiveArticleList(new ArrayList<EditableContentList.Handle>(value.getHandles()));
        mName = pListPool.getName();
        mCreationDate = pListPool.getCreationDate();
        mLastModifiedDate = pListPool.getLastModifiedDate();

    }

    public IOHashKey getHashKey() {
        return mHashKey;
    }

    public int getId() {
        return mId;
    }

    public Date getCreationDate() {
        return mCreationDate;
    }

    public String getName() {
        return mName;
    }

    public Date getLastModifiedDate() {
        return mLastModifiedDate;
    }

    public List<PresentationArticle> getPresentationArticles() {
        // Callers cannot add or remove entries; every read still passes through LiveArticleList's
        // filtering.
        return Collections.unmodifiableList(mPresentationArticles);
    }

    public PresentationArticle getPresentationArticle(int pIndex) {
        // Positions count live articles only; a position past the last live one throws
        // ArrayIndexOutOfBoundsException.
        return getPresentationArticles().get(pIndex);
    }

    public Iterator<PresentationArticle> iterator() {
        return getPresentationArticles().iterator();
    }

    private class LiveArticleList extends AbstractList<PresentationArticle>{
        private List<EditableContentList.Handle> mArticles;
        /**
         * Ids of live articles found so far, in handle order; mNextIndex is the next handle to
         * check, mLiveSize counts ids collected, and mListWashed is true only after all handles
         * have been checked.
         */
        private List<Integer> mWashedArticles = new ArrayList<Integer>();
        private ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
        private final Lock r = rwl.readLock();
        private final Lock w = rwl.writeLock();
        private volatile int mNextIndex = 0;
        private volatile int mLiveSize = 0;
        private volatile boolean mListWashed = false;

        /**
         * The minimum value makes the first get or size treat the cache as expired.
         */
        private long lastPresentationArticlesExpireTime = Long.MIN_VALUE;

        private LiveArticleList(List<EditableContentList.Handle> pArticles) {
            this.mArticles = pArticles;
        }

        @Override
        public PresentationArticle get(int pIndex) {
            // Fast path: when the cache is unexpired and the position has already been filtered,
            // the article is loaded under the read lock alone.
            r.lock();
            PresentationArticle article = null;
            long now = System.currentTimeMillis();
            try {
                if(lastPresentationArticlesExpireTime >= now && mLiveSize > pIndex) {
                    return getArticle(mWashedArticles.get(pIndex));
                }
            } finally {
                r.unlock();
            }
            w.lock();
            try {
                // Checked again because another thread may have filtered further between releasing
                // the read lock and taking the write lock.
                if(lastPresentationArticlesExpireTime >= now && mLiveSize > pIndex) {
                    return getArticle(mWashedArticles.get(pIndex));
                }
                // On expiry filtering restarts from the first handle; otherwise it resumes at
                // mNextIndex and reuses the ids already found.
                if(lastPresentationArticlesExpireTime < now) {
                    mWashedArticles.clear();
                    mLiveSize = 0;
                    mNextIndex = 0;
                    mListWashed = false;
                }
                // Scans forward, adding live ids, and stops right after the one at pIndex.
                // Example: handles for ids 5, 7, 9 with 7 not live, get(1): 5 is added as position
                // 0, 7 is skipped, 9 is added while mLiveSize is 1, which equals pIndex, so
                // article 9 is returned and mNextIndex becomes 3.
                while(mNextIndex < mArticles.size()) {
                    int id = (int)mArticles.get(mNextIndex).getArticleId();
                    if(mArticlePresentationManager.isLive(id, mOwnerPublicationId)) {
                        mWashedArticles.add(id);
                        // The post-increment compares the count before this id was added, which is
                        // the id's position among live articles.
                        if(mLiveSize++ == pIndex) {
                            article = getArticle(id);
                            mNextIndex++;
                            break;
                        }
                    }
                    mNextIndex++;
                }
                // Expiry is renewed after any scan, even one that stopped partway.
                lastPresentationArticlesExpireTime = System.currentTimeMillis()+PRESENTATION_ARTICLE_CACHE_TIME ;

            } finally {
                w.unlock();
            }
            // Reached when the handles run out before pIndex, or when the loader returns null;
            // PresentationListTeaser catches this exception.
            if(article == null) {
                throw new ArrayIndexOutOfBoundsException("");
            }
            return article;
        }

        private PresentationArticle getArticle(int pArticleId){
            return mPresentationLoader.getArticle(pArticleId, mOwnerPublicationId);
        }

        @Override
        public int size() {
            r.lock();
            try {
                // Only a complete, unexpired filtering answers from cache; a partial one left by
                // get forces a full pass.
                if(lastPresentationArticlesExpireTime >= System.currentTimeMillis() && mListWashed) {
                    return mWashedArticles.size();
                }
            } finally {
                r.unlock();
            }
            w.lock();
            int size = -1;
            try {
                List<Integer> articles = washPresentationArticles();
                size = articles.size();
                mWashedArticles = articles;
            } finally {
                w.unlock();
            }
            return size;
        }

        /**
         * Rechecks every handle, then sets mNextIndex to the end so get scans no further until the
         * cache expires.
         */
        private List<Integer> washPresentationArticles() {
            List<Integer> articles = new ArrayList<Integer>();
            mLiveSize = 0;
            for (EditableContentList.Handle handle : mArticles) {
                int id = (int)handle.getArticleId();
                if (mArticlePresentationManager.isLive(id, mOwnerPublicationId)) {
                    articles.add(id);
                    mLiveSize++;
                }
            }
            lastPresentationArticlesExpireTime = System.currentTimeMillis() + PRESENTATION_ARTICLE_CACHE_TIME;
            mNextIndex = mArticles.size();
            mListWashed = true;
            return articles;
        }
    }
}
