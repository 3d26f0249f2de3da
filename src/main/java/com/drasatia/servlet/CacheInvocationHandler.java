/*
 * Caches selected APIResolver lookups behind a reflective invocation handler and keeps the cache
 * current from content events. invoke sends the methods that have a key generator through cacheMe,
 * which builds a string key from the arguments and looks it up in one of two caches. On a miss it
 * calls the wrapped resolver and stores the result, with a sentinel standing in for null; all
 * other methods go straight to the resolver. Section events and the clear-all bus payload flush
 * the main cache, while article events expire and refresh only that article's URL entries.
 */
package com.drasatia.servlet;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import neo.util.bus.ComponentBus;
import neo.util.bus.NopTerminal;
import neo.util.bus.Payload;
import neo.util.cache.Cache;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOEvent;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.services.AsyncEventListenerService;

import org.apache.commons.lang.Validate;

public class CacheInvocationHandler extends AsyncEventListenerService
                                    implements InvocationHandler {

    /**
     * The real resolver that every call reaches, either directly or on a cache miss.
     */
    private APIResolver resolver;

    /**
     * Maps a method name to its key generator; only methods listed here are cached, and matching
     * is by name alone, so overloads of a listed name would share one generator.
     */
    private Map<String, KeyGenerator> generatorMap;

    private Cache<String, Object> cache;

    /**
     * Holds only entries whose key starts with the article URL prefix; getCache(String) does the
     * routing.
     */
    private Cache<String, Object> mArticleURLCache;

    private CacheInvocationHandlerTerminal mCacheInvocationHandlerTerminal;

    private ComponentBus mComponentBus;

    /**
     * Internal marker passed between cacheMe and the add/get helpers for a resolver result of
     * null, so that a cached null can be told apart from a cache miss.
     */
    private final Object NULLOBJECT = new Object();

    public Cache<String, Object> getArticleURLCache() {
        return mArticleURLCache;
    }

    public void setArticleURLCache(Cache<String, Object> pArticleURLCache) {
        mArticleURLCache = pArticleURLCache;
    }

    public ComponentBus getComponentBus() {
        return mComponentBus;
    }

    public void setComponentBus(ComponentBus pComponentBus) {
        mComponentBus = pComponentBus;
    }

    public CacheInvocationHandler() {
        this(null);
    }

    public CacheInvocationHandler(Object target) {
        super(false);

        // null is rejected here as well, because instanceof is false for null.
        if (!(target instanceof APIResolver))
            throw new IllegalArgumentException(
                                        "CacheInvocationHandler only supports" +
                                        " instances of APIResolver." +
                                        " Class was " + (target == null ? null : target.getClass()
                                              .getName()));
        resolver = (APIResolver)target;
        // Keys are APIResolver method names; each generator reads that method's arguments by
        // position.
        generatorMap = new HashMap<String, KeyGenerator>();
        generatorMap.put("navigateSectionForPath", new NavigateSectionGenerator());
        generatorMap.put("getSectionForHostName", new HostNameGenerator());
        generatorMap.put("getRootSectionForPublication",
                         new RootSectionGenerator());
        generatorMap.put("getArticleIdByURL", new ArticleURLGenerator());

        mCacheInvocationHandlerTerminal = new CacheInvocationHandlerTerminal();
    }

    @Override protected void startEventListener() throws Exception {
        // The component bus, both caches and the collector must be set before the listener starts,
        // and all of them are checked before the terminal is registered, so a failed start leaves
        // nothing registered on the bus.
        Validate.notNull(getComponentBus(), "ComponentBus is not set");
        Validate.notNull(getCache(), "Cache is not set");
        Validate.notNull(getArticleURLCache(), "Article url cache is not set");
        Validate.notNull(getCollector(), "Collector is null, will not start the '"
                                + getClass().getName() + "' service");
        getComponentBus().registerTerminal(mCacheInvocationHandlerTerminal);
    }

    @Override protected void stopEventListener() throws Exception {
        getComponentBus().unregisterTerminal(mCacheInvocationHandlerTerminal);
    }

    public Object invoke(Object proxy,
                         Method method,
                         Object[] args) throws Throwable {
        if (mLogger.isDebugEnabled())
            mLogger.debug("Method " + method.getName() + " is invoked");

        try {
            // Methods without a generator are forwarded to the resolver with the same arguments.
            if (generatorMap.containsKey(method.getName())) {
                return cacheMe(method, args, generatorMap.get(method.getName()));
            }
            else {
                return method.invoke(resolver, args);
            }
        }
        catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so callers see the resolver's own exception; runtime
            // exceptions and errors are rethrown with their own types, and checked ones are
            // rethrown unchanged.
            if (e.getTargetException() instanceof RuntimeException)
                throw (RuntimeException)e.getTargetException();
            else if (e.getTargetException() instanceof Error)
                throw (Error)e.getTargetException();
            else
                throw e.getTargetException();
        }
    }

    /**
     * Example: navigateSectionForPath with a root section of id 5 and path "/news" gives the key
     * "path:5/news"; the first call invokes the resolver and stores the wrapper, and later calls
     * with the same root id and path get the stored object back. If the resolver throws, nothing
     * is stored and the InvocationTargetException reaches invoke.
     */
    Object cacheMe(Method method, Object[] args, KeyGenerator generator) throws
            IllegalAccessException,
            InvocationTargetException {

        if (mLogger.isInfoEnabled())
            mLogger.info("Method " + method.getName() + " should be cached");

        String key = generator.getKeyForArgs(args);
        Object object = getObjectFromCache(key);

        if (object == null) {
            if (mLogger.isDebugEnabled())
                mLogger.debug("Object with key " +
                          key +
                          " was not in cache. Will create it");
            object = method.invoke(resolver, args);
            // A null result is cached too, so repeated lookups that find nothing also skip the
            // resolver.
            if (object != null)
                addObjectToCache(key, object);
            else
                addObjectToCache(key, NULLOBJECT);

            if (mLogger.isDebugEnabled())
                mLogger.debug("Object " +
                          object +
                          " will be cached using key " +
                          key);
        }
        else {
            // A cached null is turned back into a real null for the caller.
            if (object == NULLOBJECT) {
                if (mLogger.isDebugEnabled())
                    mLogger.debug("Object with key " + key + " was cached as 'null'");
                object = null;
            }
        }
        if (mLogger.isDebugEnabled())
            mLogger.debug("Returning object " + object + " with key " + key);

        return object;
    }

    /**
     * Stored in the cache in place of NULLOBJECT and compared by identity; new Integer always
     * creates a distinct object, so an autoboxed -1, such as the not-found result of
     * getArticleIdByURL, is kept as an ordinary value.
     */
    final Integer NULLCACHEITEM = new Integer(-1);

    void addObjectToCache(String cacheKey, Object object) {
        if (object != NULLOBJECT)
            getCache(cacheKey).addObject(cacheKey, object);
        else
            getCache(cacheKey).addObject(cacheKey, NULLCACHEITEM);

    }

    /**
     * A null from the cache itself stays null and so means a miss; only the stored sentinel is
     * mapped back to NULLOBJECT.
     */
    Object getObjectFromCache(String cacheKey) {
        Object object = getCache(cacheKey).getObject(cacheKey);
        if (object == null)
            return null;
        else if (object == NULLCACHEITEM)
            return NULLOBJECT;
        else
            return object;
    }

  private static final String ARTICLEURL_PREFIX = "articleURL:";
    /**
     * Keys starting with "articleURL:" go to the article URL cache and all others to the main
     * cache; flushCache clears only the main cache, so article URL entries survive it.
     */
    Cache<String, Object> getCache(String pCacheKey) {
        if (pCacheKey.startsWith(ARTICLEURL_PREFIX))
          return getArticleURLCache();
        return getCache();
    }

    public Cache<String, Object> getCache() {
        return cache;
    }

    public void setCache(Cache<String, Object> pCache) {
        cache = pCache;
    }

    public void flushCache() {
        getCache().flushCache();
    }

    static interface KeyGenerator {
        String getKeyForArgs(Object[] args);
    }

    /**
     * Concatenates the prefix, the root section id and the raw path.
     */
    class NavigateSectionGenerator implements KeyGenerator {
        final String PREFIX = "path:";

        public String getKeyForArgs(Object[] args) {
            Section rootSection = (Section)args[0];
            return PREFIX + rootSection.getId() + args[1];
        }
    }

    /**
     * Publication id and host name are joined without a separator: id 3 and host "abc" give
     * "hostname:3abc".
     */
    class HostNameGenerator implements KeyGenerator {
        final String PREFIX = "hostname:";

        public String getKeyForArgs(Object[] args) {
            Publication publication = (Publication)args[0];
            return PREFIX + publication.getId() + args[1];
        }

    }

    /**
     * Only the publication id is used, for example "rootSection:3".
     */
    class RootSectionGenerator implements KeyGenerator {
        final String PREFIX = "rootSection:";

        public String getKeyForArgs(Object[] args) {
            Publication publication = (Publication)args[0];
            return PREFIX + publication.getId();
        }

    }

    /**
     * getArticleIdByURL takes the relative URL first and the publication name second, so the
     * arguments are swapped here to match generateArticleURLKey, which handle also uses for the
     * same entries.
     */
    class ArticleURLGenerator implements KeyGenerator {
        public String getKeyForArgs(Object[] args) {
            return generateArticleURLKey((String)args[1], (String)args[0]);
        }
    }

   /**
    * Example: publication "pub" and path "/a/b" give "articleURL:pub:/a/b", and the prefix sends
    * that entry to the article URL cache.
    */
   private String generateArticleURLKey(String pPublicationName, String pRelativeURL) {
        return ARTICLEURL_PREFIX + pPublicationName + ":" +pRelativeURL;
    }

    protected void handle(IOEvent event) throws Exception {
        // object type 2 is a section, 1 an article
        if (event.getObjectKey().getObjectType() == 2) {
            if (mLogger.isInfoEnabled())
                mLogger.info("A section is modified. Cache will be flushed");
            // Main cache entries are not indexed by section, so the whole main cache is cleared on
            // any accepted section event.
            flushCache();
        }
        else if (event.getObjectKey().getObjectType() == 1) {
            // The cast relies on events with object type 1 carrying an Article.
            Article article = (Article)(event.getObject());
            Publication publication = resolver.getObjectLoader()
                    .getPublicationById(article.getOwnerPublicationId());

            if (mLogger.isInfoEnabled())
                mLogger.info("Article " +
                         article +
                         " is modified. Will expire all the relativeURI "
                                 + "for this article from cache");

            // Expires the cached mapping for every relative URI the article reports, so none of
            // them keeps resolving to a stale cached id.
            for (URI relativeUri : article.getRelativeURIs()) {
                String key = generateArticleURLKey(
                        publication.getName(),relativeUri.getPath());

                if (mLogger.isDebugEnabled())
                    mLogger.debug("Expiring url key "+key+" for article " +
                            article);
              getArticleURLCache().expireObject(key);
            }

            // Then stores the path of the current relative URI straight to the article id, so the
            // next getArticleIdByURL for it is a cache hit; the prefix routes it to the article
            // URL cache.
            addObjectToCache(generateArticleURLKey(publication.getName(),
                    article.getRelativeURI().getPath()), article.getId());

        }

    }

    /**
     * Sections are accepted for event types 2 and 3, articles for types 1 and 3; other events never
     * reach handle().
     */
    protected boolean accept(IOEvent event) throws Exception {
        return (event.getObjectKey().getObjectType() == 2
           && (event.getType() == 3 ||
               event.getType() == 2))
               || ((event.getObjectKey().getObjectType() ==
                       1)
                    &&  (event.getType() == 3 || event.getType() == 1));
    }

    /**
     * Only the clear-all-caches payload type has an effect, and it flushes just the main cache.
     */
    class CacheInvocationHandlerTerminal extends NopTerminal {

        public String getName() {
            return "Cache Invocation Handler";
        }

        public void acceptPayload(Payload p) {
            if ("com.drasatia.cache.clearallcaches".equals(p.getType())) {
                flushCache();
            }
        }
    }
}
