package neo.xredsys.presentation;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.URI;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

/**
 * Decorator class to extend the functionality of a PresentationArticle. The Decorator shall delegate methods to the
 * base class that actually performs the action or returns the wanted information.
 */
public abstract class PresentationArticleDecorator extends AbstractPresentationArticle {

  public static final String CLASS_VERSION =
      "$Change: 159084 $" + "$DateTime: 2014/10/14 21:12:25 $" + "$Author: builder $";

  /**
   * Null until initPresentationArticle runs, and assigned at most once after that. The field is
   * not transient, so the wrapped article is written out and restored together with the decorator.
   */
  private PresentationArticle presentationArticle;


  /**
   * Transient, so loaded and locally put field values do not survive serialization. readObject
   * rebuilds an empty cache through initFields, and fields are then loaded again on demand.
   */
  private transient LoadingCache<String, PresentationProperty<?>> mFieldsCache;
  /**
   * Serialized, but its backing view is transient. readObject must rebind it to the rebuilt cache
   * before it can be used.
   */
  private MapDecorator mFields;


  /**
   * Loads field values through the enclosing decorator's {@link PresentationArticleDecorator#load(String)}.
   */
  private final class CacheLoaderExtension extends CacheLoader<String, PresentationProperty<?>>
      implements Serializable {

    /**
     * Keeps the serialized form of the loader stable.
     */
    private static final long serialVersionUID = 8170489789298169025L;


    @Override
    public PresentationProperty load(final String pKey) throws Exception {
      // Calls the enclosing decorator's load, so subclasses that override load or getFieldElement
      // decide what is cached. Checked exceptions thrown there reach MapDecorator.get as an
      // ExecutionException.
      return PresentationArticleDecorator.this.load(pKey);
    }
  }


  /**
   * Default constructor. <strong>NOTE: You have to call {@link
   * #initPresentationArticle(PresentationArticle)} in this case.</strong>
   */
  public PresentationArticleDecorator() {
  }


  /**
   * Equivalent to the default constructor followed by initPresentationArticle. A null argument is
   * rejected with IllegalArgumentException.
   */
  public PresentationArticleDecorator(final PresentationArticle pPresentationArticle) {
    initPresentationArticle(pPresentationArticle);
  }


  /**
   * Returns the wrapped PresentationArticle.
   *
   * @return the wrapped PresentationArticle
   * @throws IllegalStateException if {@link #initPresentationArticle(PresentationArticle)} has not been invoked
   */
  PresentationArticle getPresentationArticle() {

    // Turns use before initialisation into a clear IllegalStateException. Without this check,
    // every forwarding method would fail with a NullPointerException further in.
    if (null == this.presentationArticle) {
      throw new IllegalStateException("Please invoke initPresentationArticle(PresentationArticle)");
    }

    return this.presentationArticle;
  }


  /**
   * Walks through all the decoration layers to the non-decorated PresentationArticle implementation.
   *
   * @return the undecorated article
   */
  final PresentationArticle getUndecoratedArticle() {

    PresentationArticle undecorated = getPresentationArticle();

    // Unwraps one layer per pass and stops at the first object that is not a decorator. Example: A
    // wraps B and B wraps plain article C; calling this on A returns C.
    while (undecorated instanceof PresentationArticleDecorator) {
      undecorated = ((PresentationArticleDecorator) undecorated).getPresentationArticle();
    }

    return undecorated;
  }


  /**
   * May only be invoked once<br>May not be invoked with <code>null</code> as the argument.
   *
   * @param pPresentationArticle the decorated article
   * @throws IllegalStateException if this was invoked before (not applicable to java serialization) - since the mFields
   *                               field may not be 'null' after this invocation.
   */
  public final void initPresentationArticle(final PresentationArticle pPresentationArticle) {
    // Only one initialisation is allowed, because a second one would keep cached field values that
    // were loaded from the previous article.
    if (null != this.presentationArticle) {
      throw new IllegalStateException("Can't invoke initPresentationArticle(PresentationArticle) more than once");
    }
    if (null == pPresentationArticle) {
      throw new IllegalArgumentException(
          "Can't invoke initPresentationArticle(PresentationArticle) with 'null' as the argument");
    }

    // Order matters here. initFields must create the cache before the MapDecorator is built,
    // because its constructor reads mFieldsCache right away.
    this.presentationArticle = pPresentationArticle;
    initFields();
    this.mFields = new MapDecorator();
  }


  /**
   * This method will ensure that fields in the PresentationArticle is initialized the same way after construction and
   * after de-serialization.
   */
  void initFields() {
    // No size limit or expiry is set, so every loaded or put field stays cached for the lifetime
    // of this decorator.
    this.mFieldsCache = CacheBuilder.newBuilder().build(new CacheLoaderExtension());
  }


  /**
   * Performs the actual loading of the field as a decorated presentation property, if the fields value has changed.
   *
   * @param pKey the field to load.
   * @return a new PresentationProperty with the options of the decorated object's property, holding either its
   * original value or the decorated value.
   */
  protected PresentationProperty load(final String pKey) throws Exception {

    // The options come from the wrapped article's own field map, not from this decorator's map.
    final PresentationProperty original = this.getPresentationArticle().getFields().get(pKey);

    // Calls this class's getFieldElement, which a subclass may override to decorate the value. The
    // wrapped article's raw value is read on the next line.
    final String decorated = getFieldElement(pKey);
    final Object valueToReturn;

    // If the decorated value equals the raw value, the original property value is kept with
    // whatever type it has. Otherwise the decorated String replaces it. Example: raw "Foo"
    // decorated to "FOO" yields "FOO"; decorated to "Foo" yields the original value object.
    if (this.getPresentationArticle().getFieldElement(pKey).equals(decorated)) {

      // we don't care what the type is.
      valueToReturn = original.getValue();
    } else {
      valueToReturn = decorated;
    }

    // A new property is built for each load and is then served from the cache. It carries the
    // options of the wrapped property.
    return new PresentationProperty(valueToReturn, original.getOptions());
  }


  public Date getActivatedDateAsDate() {
    return getPresentationArticle().getActivatedDateAsDate();
  }


  /**
   * Only the Date getters and the format-plus-locale overloads are forwarded in this class. The
   * shorter String overloads are not overridden here.
   */
  public String getActivatedDate(final String formated, final Locale locale) {
    return getPresentationArticle().getActivatedDate(formated, locale);
  }


  public Date getCreatedDateAsDate() {
    return getPresentationArticle().getCreatedDateAsDate();
  }


  public Date getExpireDateAsDate() {
    return getPresentationArticle().getExpireDateAsDate();
  }


  public Date getFirstPublishedDateAsDate() {
    return getPresentationArticle().getFirstPublishedDateAsDate();
  }


  public Date getLastModifiedDateAsDate() {
    return getPresentationArticle().getLastModifiedDateAsDate();
  }


  public Date getPublishedDateAsDate() {
    return getPresentationArticle().getPublishedDateAsDate();
  }


  public Date getStateChangedDateAsDate() {
    return getPresentationArticle().getStateChangedDateAsDate();
  }


  public String getCreatedDate(final String formated, final Locale locale) {
    return getPresentationArticle().getCreatedDate(formated, locale);
  }


  public String getExpireDate(final String formated, final Locale locale) {
    return getPresentationArticle().getExpireDate(formated, locale);
  }


  public String getFirstPublishedDate(final String formated, final Locale locale) {
    return getPresentationArticle().getFirstPublishedDate(formated, locale);
  }


  public String getLastModifiedDate(final String formated, final Locale locale) {
    return getPresentationArticle().getLastModifiedDate(formated, locale);
  }


  public String getPublishedDate(final String formated, final Locale locale) {
    return getPresentationArticle().getPublishedDate(formated, locale);
  }


  public String getStateChangedDate(final String formated, final Locale locale) {
    return getPresentationArticle().getStateChangedDate(formated, locale);
  }


  public String getArticleTypeName() {
    return getPresentationArticle().getArticleTypeName();
  }


  public List getAuthors() {
    return getPresentationArticle().getAuthors();
  }


  public Section getHomeSection() {
    return getPresentationArticle().getHomeSection();
  }


  public Section getOwnerHomeSection() {
    return getPresentationArticle().getOwnerHomeSection();
  }


  public int getPriority() {
    return getPresentationArticle().getPriority();
  }


  public Publication getPublication() {
    return getPresentationArticle().getPublication();
  }


  public int getPublicationId() {
    return getPresentationArticle().getPublicationId();
  }


  public String getRelativeUrl() {
    return getPresentationArticle().getRelativeUrl();
  }


  public URI getRelativeURI() {
    return getPresentationArticle().getRelativeURI();
  }


  public List getSectionsList() {
    return getPresentationArticle().getSectionsList();
  }


  public String getSource() {
    return getPresentationArticle().getSource();
  }


  public String getSourceId() {
    return getPresentationArticle().getSourceId();
  }


  public String getTitle() {
    return getPresentationArticle().getTitle();
  }


  public List<PresentationTag> getTags() {
    return getPresentationArticle().getTags();
  }


  public String getUrl() {
    return getPresentationArticle().getUrl();
  }


  public String getOwnerUrl() {
    return getPresentationArticle().getOwnerUrl();
  }


  public boolean isAgreementRequired() {
    return getPresentationArticle().isAgreementRequired();
  }


  public boolean isLive() {
    return getPresentationArticle().isLive();
  }


  public AgreementInfo getAgreementInfo() {
    return getPresentationArticle().getAgreementInfo();
  }


  public boolean inSection(final int pSectionId) {
    return getPresentationArticle().inSection(pSectionId);
  }


  public boolean inSection(final Section pSection) {
    return getPresentationArticle().inSection(pSection);
  }


  /**
   * Overriding this method changes what getFields() returns as well, because load compares its
   * result with the wrapped article's value.
   */
  public String getFieldElement(final String pKey) {
    return getPresentationArticle().getFieldElement(pKey);
  }


  public String getFieldElementDefaultValue(final String pKey) {
    return getPresentationArticle().getFieldElementDefaultValue(pKey);
  }


  public Collection getPersons() {
    return getPresentationArticle().getPersons();
  }


  public List getArticles() {
    return getPresentationArticle().getArticles();
  }


  public List getArticles(final Set pArticleTypes) {
    return getPresentationArticle().getArticles(pArticleTypes);
  }


  public Map<String, PresentationElement> getRelatedElements() {
    return getPresentationArticle().getRelatedElements();
  }


  public Set<PresentationElement> getRelatedElements(final Set<String> pContentTypes) {
    return getPresentationArticle().getRelatedElements(pContentTypes);
  }


  public Map<String, PresentationElement> getInlineElements() {
    return getPresentationArticle().getInlineElements();
  }


  public String getStateName() {
    return getPresentationArticle().getStateName();
  }


  /**
   * Identity comes from the wrapped article: the hash key, sort date and id are the same as its
   * own.
   */
  public IOHashKey getHashKey() {
    return getPresentationArticle().getHashKey();
  }


  public boolean isOwner() {
    return getPresentationArticle().isOwner();
  }


  public Timestamp getSortDate() {
    return getPresentationArticle().getSortDate();
  }


  public int getId() {
    return getPresentationArticle().getId();
  }


  public List<String> getFieldNames() {
    return getPresentationArticle().getFieldNames();
  }


  /**
   * Returns this decorator's cached view rather than the wrapped article's map. Before
   * initPresentationArticle it returns null instead of throwing.
   */
  public Map<String, PresentationProperty<?>> getFields() {
    return mFields;
  }


  public boolean isPreview() {
    return getPresentationArticle().isPreview();
  }


  public String getPreviewToken() {
    return getPresentationArticle().getPreviewToken();
  }


  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    // Restores presentationArticle and mFields. The backing map inside mFields stays null because
    // it is transient.
    stream.defaultReadObject();

    // Must run before initializeMap, which reads the rebuilt cache.
    initFields();

    // mFields is null only if the decorator was serialized before initPresentationArticle.
    if (mFields == null) {
      mFields = new MapDecorator();
    }

    mFields.initializeMap();
  }


  /**
   * Implementation of {@link Map} interface to be able to decorate the Map with the fields for local changes.
   * Everything with respect to a PresentationProperty will be intercepted here.
   */
  private class MapDecorator
      implements Map<String, PresentationProperty<?>>, Serializable {


    /**
     * This is a view of the Guava cache. It is transient and is rebound after deserialization.
     */
    private transient Map<String, PresentationProperty<?>> mMap;


    /**
     * Constructor
     */
    public MapDecorator() {
      initializeMap();
    }


    /**
     * Will instantiate Fields map.
     */
    private void initializeMap() {
      // asMap is a live view, so writes through this map go straight into the cache that get()
      // reads.
      this.mMap = PresentationArticleDecorator.this.mFieldsCache.asMap();
    }


    @Override
    public PresentationProperty<?> get(final Object pKey) {
      try {
        // Missing keys are loaded on first access. Keys must be Strings; any other key type fails
        // the cast.
        return PresentationArticleDecorator.this.mFieldsCache.get((String) pKey);
      } catch (final ExecutionException pCaught) {
        // A failed load returns null and is not cached, so the next get tries the load again.
        return null;
      }
    }


    /**
     * Only changes the local field cache; nothing is persisted.
     *
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    @Override
    public PresentationProperty<?> put(final String key, final PresentationProperty<?> value) {
      // A put replaces the cached value, and later gets return it without calling load.
      return this.mMap.put(key, value);
    }


    /**
     * Only changes the local field cache; nothing is persisted.
     *
     * @see java.util.Map#remove(java.lang.Object)
     **/
    @Override
    public PresentationProperty<?> remove(final Object key) {
      // After removal, the next get loads the field again from the wrapped article, which undoes a
      // local change.
      return this.mMap.remove(key);
    }


    /**
     * Only changes the local field cache; nothing is persisted.
     *
     * @see java.util.Map#putAll(java.util.Map)
     **/
    @Override
    public void putAll(final Map<? extends String, ? extends PresentationProperty<?>> m) {
      this.mMap.putAll(m);
    }


    /**
     * Only changes the local field cache; nothing is persisted.
     *
     * @see java.util.Map#clear()
     **/
    @Override
    public void clear() {
      // After clearing, every field is loaded again lazily on its next access.
      this.mMap.clear();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> keySet() {
      return this.mMap.keySet();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<PresentationProperty<?>> values() {
      return this.mMap.values();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Entry<String, PresentationProperty<?>>> entrySet() {
      return this.mMap.entrySet();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
      return this.mMap.equals(o);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
      return this.mMap.hashCode();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
      // size, keySet, values, entrySet and containsKey cover only fields already loaded or put.
      // Example: a fresh decorator reports size 0 until get("title") is called, and 1 after that.
      return this.mMap.size();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
      return this.mMap.isEmpty();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey(final Object key) {
      return this.mMap.containsKey(key);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsValue(final Object value) {
      return this.mMap.containsValue(value);
    }
  }
}
