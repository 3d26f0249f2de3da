package neo.xredsys.presentation;

import java.io.Serializable;
import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import neo.util.DateComparatorInterface;
import neo.util.cache.CacheObject;
import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.Person;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

/**
 * This interface exposes 'Article'-, 'Page'-, 'Poll'-, 'RSS Subscription'-, 'Selection'-, 'SectionPage'- and
 * 'Search'-objects to the presentation-layer. It defines both methods that are required for the most of these
 * object-types and specialised methods that will always return 'null', zero or similar values when the exposed object
 * is of another type than stated for the particular method.
 */
public interface PresentationArticle extends
    PresentationObject,
    DateComparatorInterface, CacheObject, Serializable
{

  /**
   * The prefix ends with a dot, so a name appended to it forms a dotted key directly. Removing the
   * dot would run the prefix and the appended name together.
   */
  public static final String COM_DRASATIA_PRESENTATION_INTERNAL =
      "com.drasatia.presentation.internal.";


  /**
   * Returns a <code>java.util.Date</code> containing that date that the current article was last set to the activated
   * state on, or <code>null</code> if this value is not available or applicable due to the article content-type
   * definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @return A <code>java.util.Date</code> containing the date that the current article was last set to the activated
   *         state on or <code>null</code> if no such date has been set
   */
  public abstract java.util.Date getActivatedDateAsDate();


  /**
   * Returns the date that the current article was last set to the activated
   * state on in the (fixed) default-format as defined by {@link #DEFAULT_DATE_FORMAT}, or <code>null</code> if this
   * value is not available or applicable due to the article content-type definition (Page, Selection, Search,
   * SectionPage, AnonymousPage, RSS Subscription)<br>
   * This method is semantically equivalent to invoking:<code>getActivatedDate(DEFAULT_DATE_FORMAT)</code>
   *
   * @return The date that the current article was last set to the activated state on in the (fixed) default-format or
   *         <code>null</code> if no such date has been set
   * @see #DEFAULT_DATE_FORMAT
   */
  public abstract String getActivatedDate();


  /**
   * Returns the date that the current article was last set to the activated state on formatted according to the
   * supplied <code>formatString</code> or <code>null</code> if this value is not available or applicable due to the
   * article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @param formatString The format to use when formatting the date
   * @return The date that the current article was last set to the activated state on formatted according to the
   *         supplied <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getActivatedDate()
   * @see #getActivatedDate(String, Locale)
   */
  public abstract String getActivatedDate(String formatString);


  /**
   * Returns the date that the current article was last set to the activated
   * state on in the given locale and the (fixed) default-format as defined by {@link #DEFAULT_DATE_FORMAT}, or
   * <code>null</code> if this value is not available or applicable due to the article content-type definition (Page,
   * Selection, Search, SectionPage, AnonymousPage, RSS Subscription).
   *
   * @param locale The locale to use when formatting the date
   * @return The date that the current article was last set to the activated state on formatted according to the
   *         supplied <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getActivatedDate()
   */
  public abstract String getActivatedDate(Locale locale);


  /**
   * Returns the date that the current article was last set to the activated
   * state on formatted according to the supplied <code>{@code /formatString}</code> and the given <code>{@code /
   * locale}</code>, or <code>null</code> if this value is not available or applicable due to the article content-type
   * definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription).
   *
   * @param formatString The format to use when formatting the date
   * @param locale       The locale to use when formatting the date
   * @return The date that the current article was last set to the activated state on formatted according to the
   *         supplied <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getActivatedDate()
   */
  public abstract String getActivatedDate(String formatString, Locale locale);


  /**
   * Returns a <code>java.util.Date</code> containing that date that the current article was created on, or
   * <code>null</code> if this value is not available or applicable due to the article content-type definition (Page,
   * Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @return A <code>java.util.Date</code> containing that date that the current article was created on, or
   *         <code>null</code> if no such date has been set
   */
  public abstract java.util.Date getCreatedDateAsDate();


  /**
   * Returns the date that the current article was created on in the (fixed) default-format as defined by {@link
   * #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due to the article
   * content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)<br> This method is
   * semantically equivalent to invoking:<code>getCreatedDate(DEFAULT_DATE_FORMAT)</code>
   *
   * @return The date that the current article was created on in the (fixed) default-format or <code>null</code> if no
   *         such date has been set
   * @see #DEFAULT_DATE_FORMAT
   */
  public abstract String getCreatedDate();


  /**
   * Returns the date that the current article was created on formatted according to the supplied <code>{@code
   * /formatString}</code>, or <code>null</code> if this value is not available or applicable due to the article
   * content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @param formatString The format to use when formatting the date
   * @return The date that the current article was created formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getCreatedDate()
   * @see #getCreatedDate(String, Locale)
   */
  public abstract String getCreatedDate(String formatString);


  /**
   * Returns the date that the current article was created on in the given locale and the (fixed) default-format as
   * defined by {@link #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due to
   * the article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription).
   *
   * @param locale The locale to use when formatting the date
   * @return The date that the current article was created formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getCreatedDate()
   */
  public abstract String getCreatedDate(Locale locale);


  /**
   * Returns the date that the current article was created on formatted according to the supplied <code>{@code
   * /formatString}</code> and the given <code>{@code /locale}</code>, or <code>null</code> if this value is not
   * available or applicable due to the article content-type definition (Page, Selection, Search, SectionPage,
   * AnonymousPage, RSS Subscription).
   *
   * @param formatString The format to use when formatting the date
   * @param locale       The locale to use when formatting the date
   * @return The date that the current article was created formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getCreatedDate()
   */
  public abstract String getCreatedDate(String formatString, Locale locale);


  /**
   * Returns a <code>java.util.Date</code> containing that date that the current article expires on, or
   * <code>null</code> if this value is not available or applicable due to the article content-type definition (Page,
   * Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @return A <code>java.util.Date</code> containing that date that the current article expires on, or
   *         <code>null</code> if no such date has been set
   */
  public abstract java.util.Date getExpireDateAsDate();


  /**
   * Returns the date that the current article expires on in the (fixed) default-format as defined by {@link
   * #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due to the article
   * content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)<br> This method is
   * semantically equivalent to invoking:<code>getExpireDate(DEFAULT_DATE_FORMAT)</code>
   *
   * @return The date that the current article expires on in the (fixed) default-format or <code>null</code> if no such
   *         date has been set
   * @see #DEFAULT_DATE_FORMAT
   */
  public abstract String getExpireDate();


  /**
   * Returns the date that the current article expires on formatted according to the supplied <code>{@code
   * /formatString}</code>, or <code>null</code> if this value is not available or applicable due to the article
   * content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @param formatString The format to use when formatting the date
   * @return The date that the current article expires on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getExpireDate()
   * @see #getExpireDate(String, Locale)
   */
  public abstract String getExpireDate(String formatString);


  /**
   * Returns the date that the current article expires on in the given locale and the (fixed) default-format as defined
   * by {@link #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due to the
   * article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription).
   *
   * @param locale The locale to use when formatting the date
   * @return The date that the current article expires on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getExpireDate()
   */
  public abstract String getExpireDate(Locale locale);


  /**
   * Returns the date that the current article expires on formatted according to the supplied <code>{@code
   * /formatString}</code> and the given <code>{@code /locale}</code>, or <code>null</code> if this value is not
   * available or applicable due to the article content-type definition (Page, Selection, Search, SectionPage,
   * AnonymousPage, RSS Subscription).
   *
   * @param formatString The format to use when formatting the date
   * @param locale       The locale to use when formatting the date
   * @return The date that the current article expires on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getExpireDate()
   */
  public abstract String getExpireDate(String formatString, Locale locale);


  /**
   * Returns a <code>java.util.Date</code> containing that date that the current article was first published on, or
   * <code>null</code> if this value is not available or applicable due to the article content-type definition (Page,
   * Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @return A <code>java.util.Date</code> containing that date that the current article was first published on, or
   *         <code>null</code> if no such date has been set
   */
  public abstract java.util.Date getFirstPublishedDateAsDate();


  /**
   * Returns the date that the current article was first published on in the (fixed) default-format as defined by
   * {@link #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due to the article
   * content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)<br> This method is
   * semantically equivalent to invoking:<code>getFirstPublishedDate(DEFAULT_DATE_FORMAT)</code>
   *
   * @return The date that the current article was first published on in the (fixed) default-format or <code>null</code>
   *         if no such date has been set
   * @see #DEFAULT_DATE_FORMAT
   */
  public abstract String getFirstPublishedDate();


  /**
   * Returns the date that the current article was first published on formatted according to the supplied
   * <code>{@code /formatString}</code>, or <code>null</code> if this value is not available or applicable due to the
   * article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @param formatString The format to use when formatting the date
   * @return The date that the current article was first published on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getFirstPublishedDate()
   * @see #getFirstPublishedDate(String, Locale)
   */
  public abstract String getFirstPublishedDate(String formatString);


  /**
   * Returns the date that the current article was first published on in the given locale and the (fixed) default-format
   * as defined by {@link #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due
   * to the article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription).
   *
   * @param locale The locale to use when formatting the date
   * @return The date that the current article was first published on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getFirstPublishedDate()
   */
  public abstract String getFirstPublishedDate(Locale locale);


  /**
   * Returns the date that the current article was first published on formatted according to the supplied
   * <code>{@code /formatString}</code> and the given <code>{@code /locale}</code>, or <code>null</code> if this value
   * is not available or applicable due to the article content-type definition (Page, Selection, Search, SectionPage,
   * AnonymousPage, RSS Subscription).
   *
   * @param formatString The format to use when formatting the date
   * @param locale       The locale to use when formatting the date
   * @return The date that the current article was first published on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getFirstPublishedDate()
   */
  public abstract String getFirstPublishedDate(String formatString, Locale locale);


  /**
   * Returns a <code>java.util.Date</code> containing that date that the current article was last modified on, or
   * <code>null</code> if this value is not available or applicable due to the article content-type definition (Page,
   * Selection, Search, SectionPage, AnonymousPage, Poll, RSS Subscription)
   *
   * @return A <code>java.util.Date</code> containing that date that the current article was last modified on, or
   *         <code>null</code> if no such date has been set
   * @see #getStateChangedDateAsDate()
   * @see #getPublishedDateAsDate()
   */
  public abstract java.util.Date getLastModifiedDateAsDate();


  /**
   * Returns the date that the current article was last modified on in the (fixed) default-format as defined by {@link
   * #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due to the article
   * content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, Poll, RSS Subscription)<br> This
   * method is semantically equivalent to invoking:<code>getLastModifiedDate(DEFAULT_DATE_FORMAT)</code>
   *
   * @return The date that the current article was last modified on in the (fixed) default-format or <code>null</code> if
   *         no such date has been set
   * @see #DEFAULT_DATE_FORMAT
   * @see #getStateChangedDate()
   * @see #getPublishedDate()
   */
  public abstract String getLastModifiedDate();


  /**
   * Returns the date that the current article was last modified on formatted according to the supplied
   * <code>{@code /formatString}</code>, or <code>null</code> if this value is not available or applicable due to the
   * article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, Poll, RSS Subscription)
   *
   * @param formatString The format to use when formatting the date
   * @return The date that the current article was last modified on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getLastModifiedDate()
   * @see #getLastModifiedDate(String, Locale)
   * @see #getStateChangedDate(String)
   * @see #getPublishedDate(String)
   */
  public abstract String getLastModifiedDate(String formatString);


  /**
   * Returns the date that the current article was last modified on in the given locale and the (fixed) default-format
   * as defined by {@link #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due
   * to the article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, Poll, RSS
   * Subscription).
   *
   * @param locale The locale to use when formatting the date
   * @return The date that the current article was last modified on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getLastModifiedDate()
   */
  public abstract String getLastModifiedDate(Locale locale);


  /**
   * Returns the date that the current article was last modified on formatted according to the supplied
   * <code>{@code /formatString}</code> and the given <code>{@code /locale}</code>, or <code>null</code> if this value
   * is not available or applicable due to the article content-type definition (Page, Selection, Search, SectionPage,
   * AnonymousPage, Poll, RSS Subscription).
   *
   * @param formatString The format to use when formatting the date
   * @param locale       The locale to use when formatting the date
   * @return The date that the current article was last modified on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getLastModifiedDate()
   */
  public abstract String getLastModifiedDate(String formatString, Locale locale);


  /**
   * Returns a <code>java.util.Date</code> containing that date that the current article was published on, or
   * <code>null</code> if this value is not available or applicable due to the article content-type definition (Page,
   * Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @return A <code>java.util.Date</code> containing that date that the current article was published on, or
   *         <code>null</code> if no such date has been set
   */
  public abstract java.util.Date getPublishedDateAsDate();


  /**
   * Returns the date that the current article was published on in the (fixed) default-format as defined by {@link
   * #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due to the article
   * content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)<br> This method is
   * semantically equivalent to invoking:<code>getPublishedDate(DEFAULT_DATE_FORMAT)</code>
   *
   * @return The date that the current article was published on in the (fixed) default-format or <code>null</code> if no
   *         such date has been set
   * @see #DEFAULT_DATE_FORMAT
   */
  public abstract String getPublishedDate();


  /**
   * Returns the date that the current article was published on formatted according to the supplied
   * <code>{@code /formatString}</code>, or <code>null</code> if this value is not available or applicable due to the
   * article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription)
   *
   * @param formatString The format to use when formatting the date
   * @return The date that the current article was published on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getPublishedDate()
   * @see #getPublishedDate(String, Locale)
   */
  public abstract String getPublishedDate(String formatString);


  /**
   * Returns the date that the current article was published on in the given locale and the (fixed) default-format as
   * defined by {@link #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due to
   * the article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS Subscription).
   *
   * @param locale The locale to use when formatting the date
   * @return The date that the current article was published on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getPublishedDate()
   */
  public abstract String getPublishedDate(Locale locale);


  /**
   * Returns the date that the current article was published on formatted according to the supplied
   * <code>{@code /formatString}</code> and the given <code>{@code /locale}</code>, or <code>null</code> if this value
   * is not available or applicable due to the article content-type definition (Page, Selection, Search, SectionPage,
   * AnonymousPage, RSS Subscription).
   *
   * @param formatString The format to use when formatting the date
   * @param locale       The locale to use when formatting the date
   * @return The date that the current article was published on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getPublishedDate()
   */
  public abstract String getPublishedDate(String formatString, Locale locale);


  /**
   * Returns a <code>java.util.Date</code> containing that date that the current article status was last changed on, or
   * <code>null</code> if this value is not available or applicable due to the article content-type definition (Page,
   * Selection, Search, SectionPage, AnonymousPage, AetiitStarted, AgreeService, RSS Subscription, DeleteAccount)
   *
   * @return A <code>java.util.Date</code> containing that date that the current article status was last changed on, or
   *         <code>null</code> if no such date has been set
   */
  public abstract java.util.Date getStateChangedDateAsDate();


  /**
   * Returns the date that the current article status was last changed on in the (fixed) default-format as defined by
   * {@link #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or applicable due to the article
   * content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, AetiitStarted, AgreeService, RSS
   * Subscription, DeleteAccount)<br> This method is semantically equivalent to invoking:<code>getStateChangedDate
   * (DEFAULT_DATE_FORMAT)</code>
   *
   * @return The date that the current article status was last changed on in the (fixed) default-format or
   *         <code>null</code> if no such date has been set
   * @see #DEFAULT_DATE_FORMAT
   */
  public abstract String getStateChangedDate();


  /**
   * Returns the date that the current article status was last changed on formatted according to the supplied
   * <code>{@code /formatString}</code>, or <code>null</code> if this value is not available or applicable due to the
   * article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, AetiitStarted, AgreeService,
   * RSS Subscription, DeleteAccount)
   *
   * @param formatString The format to use when formatting the date
   * @return The date that the current article status was last changed on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getStateChangedDate()
   * @see #getStateChangedDate(String, Locale)
   */
  public abstract String getStateChangedDate(String formatString);


  /**
   * Returns the date that the current article status was last changed on in the given locale and the (fixed)
   * default-format as defined by {@link #DEFAULT_DATE_FORMAT}, or <code>null</code> if this value is not available or
   * applicable due to the article content-type definition.
   *
   * @param locale The locale to use when formatting the date
   * @return The date that the current article status was last changed on, or <code>null</code> if no such date has
   *         been set
   * @see #getStateChangedDate()
   */
  public abstract String getStateChangedDate(Locale locale);


  /**
   * Returns the date that the current article status was last changed on formatted according to the supplied
   * <code>{@code /formatString}</code> and the given <code>{@code /locale}</code>, or <code>null</code> if this value
   * is not available or applicable due to the article content-type definition.
   *
   * @param formatString The format to use when formatting the date
   * @param locale       The locale to use when formatting the date
   * @return The date that the current article status was last changed on formatted according to the supplied
   *         <code>{@code /formatString}</code>, or <code>null</code> if no such date has been set
   * @see #getStateChangedDate()
   */
  public abstract String getStateChangedDate(String formatString, Locale locale);


  /**
   * Returns the unique internal ID for the article in the XML Studio system
   *
   * @return The unique internal ID for the article in the XML Studio system
   */
  public abstract int getArticleId();


  /**
   * Returns the name of the type (content-type name) for the article
   *
   * @return The name of the type (content-type name) for the article
   */
  public abstract String getArticleTypeName();


  /**
   * Returns the 'Main Author'-field of the <strong>current article</strong> or <code>null</code> if this field is not
   * available or applicable due to the article content-type definition (Page, Selection, Search, SectionPage,
   * AnonymousPage, RSS Subscription)
   *
   * @return the 'Main Author'-field of the <strong>current article</strong> or <code>null</code> if this field is not
   *         available
   * @see #getAuthors()
   */
  public abstract Person getAuthor();


  /**
   * Returns an unmodifiable <code>java.util.List</code> containing the authors associated with <strong>the current
   * article</strong>. The returned Collection is <B>NOT</B> thread-safe.
   *
   * @return An unmodifiable <code>java.util.List</code> containing the authors associated with <strong>the current
   *         article</strong>
   * @see #getAuthor()
   * @see #getAuthorsCount()
   */
  public abstract List getAuthors();


  /**
   * Returns the total number of authors associated with <strong>the current article</strong>
   *
   * @return The total number of authors associated with <strong>the current article</strong>
   * @see #getAuthors()
   */
  public abstract int getAuthorsCount();


  /**
   * Returns the Section that is set as the main/home section for <strong>the current article</strong> or
   * <code>null</code> if no such Section has been set
   *
   * @return The Section that is set as the main/home section for <strong>the current article</strong> or
   *         <code>null</code> if no such Section has been set
   * @see #getSourceId()
   * @see #getOwnerHomeSection()
   */
  public abstract Section getHomeSection();

  /**
   * Returns the Section that is set as the main/home Section for the article that owns <strong>the current article
   * </strong> or <code>null</code> if not applicable or no such Section has been set</br> <font color="#800000"> Note:
   * Only valid for Section-, Whitelist-, Agreement- and Settings- article content-types
   *
   * @return the main/home Section for the article that owns <strong>the current article</strong>
   * @see #getHomeSection()
   */
  public abstract Section getOwnerHomeSection();


  /**
   * Returns the ownerPriority/priority of <strong>the current article</strong> or -1 if such a value isn't set or
   * applicable due to the article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, Poll,
   * RSS Subscription)
   *
   * @return The ownerPriority/priority of <strong>the current article</strong> or -1 if such a value isn't set
   * @deprecated
   */
  @Deprecated
  public abstract int getPriority();


  /**
   * Returns the Publication that is set as the main/home publication for <strong>the current article</strong> or
   * <code>null</code> if no such Publication has been set</br> <font color="#800000">Note: The <code>Publication.getId
   * ()</code> method in this Publication will return the same value as {@link #getPublicationId()}
   *
   * @return The Publication that is set as the main/home publication for <strong>the current article</strong>
   * @see #getPublicationId()
   */
  public abstract Publication getPublication();


  /**
   * Returns the ID of the Publication that is set as the main/home publication for <strong>the current article
   * </strong> or zero (0) if no such Publication has been set</br> <font color="#800000">Note: Returns the same value
   * as&nbsp;<code>getPublication().getId()</code></font>
   *
   * @return The ID of the Publication that is set as the main/home publication for <strong>the current article</strong>
   *         or zero (0) if no such Publication has been set
   * @see #getPublication()
   */
  public abstract int getPublicationId();


  /**
   * Returns relative url for the current article (RSS Subscription content-type(s) only) or <code>null</code> if not
   * applicable due to the article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS
   * Subscription)<br> <font color="#800000">Note: This relative url is also reflected by the {@link #getUrl()}
   * method</font>. Thus <code>getUrl()</code> has the same value as
   * <code>getPublication().getUrl() + getRelativeUrl()</code>
   *
   * @return The relative url for the current article
   * @see #getUrl()
   */
  public abstract String getRelativeUrl();

  /**
   * Returns the relative URI for the current article (RSS Subscription content-type(s) only) or <code>null</code> if
   * not applicable due to the article content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS
   * Subscription)<br> <font color="#800000">Note: This relative uri is also reflected by the {@link #getUrl()}
   * method</font>. Thus <code>getUrl()</code> has the same value as
   * <code>getPublication().getUrl() + getRelativeUrl()</code>
   *
   * @return The relative uri for the current article
   * @see #getUrl()
   */
  public abstract java.net.URI getRelativeURI();


  /**
   * Returns a <code>Section[]</code> containing the Sections (if any) associated with <strong>the current
   * article</strong>
   *
   * @return A <code>Section[]</code> containing the Sections (if any) associated with <strong>the current
   *         article</strong>
   * @see #getSectionsList()
   * @see #inSection(int)
   * @see #inSection(Section)
   * @deprecated Use <code>getSectionsList()</code> instead
   */
  @Deprecated
  public abstract Section[] getSections();


  /**
   * Returns an unmodifiable <code>java.util.List</code> containing the Sections (if any) associated with <strong>the
   * current article</strong></br> <font color="#800000">Note: The returned list shall contain zero elements (but not
   * "null") if <strong>the current article</strong> doesn't have any associated Sections. </font>
   *
   * @return An unmodifiable <code>java.util.List</code> containing the Sections (if any) associated with <strong>the
   *         current article</strong>
   * @see #inSection(int)
   * @see #inSection(Section)
   */
  public abstract List getSectionsList();


  /**
   * Returns the object name/title for the current article or <code>null</code> if such a value isn't set
   *
   * @return The object name/title for the current article or <code>null</code> if such a value isn't set
   */
  public abstract String getSource();


  /**
   * Returns the ID (home section) - Section ID of <strong>the current article</strong>as an
   * <code>java.lang.String</code>
   *
   * @return The ID (home section) - Section ID of <strong>the current article</strong>as an
   *         <code>java.lang.String</code>
   * @see #getHomeSection()
   */
  public abstract String getSourceId();


  /**
   * Returns the title of <strong>the current article</strong> as configured in the 'Title'-field.
   *
   * @return The title of <strong>the current article</strong> as configured in the 'Title'-field
   * @see #getFieldElement(String)
   * @see #getFields()
   */
  public abstract String getTitle();


  /**
   * Returns the tags (if any) associated with <strong>the current article</strong></br>
   *
   * @return The tags (if any) associated with <strong>the current article</strong>
   */
  public abstract List<PresentationTag> getTags();


  /**
   * Returns url for the current article (content-type: Page, Poll or RSS Subscription) or <code>null</code> if not
   * applicable due to the objects content-type definition (Page, Selection, Search, SectionPage, AnonymousPage, RSS
   * Subscription)
   *
   * @return The url for the current article
   */
  public abstract String getUrl();


  /**
   * This method has no documented contract of its own. PresentationArticleDecorator forwards it
   * unchanged, so any null result comes from the innermost, undecorated article.
   */
  public abstract String getOwnerUrl();


  /**
   * Checks if the current object is has <code>agreement required</code> set to <code>on</code> or <code>off</code>
   *
   * @return <code>true</code> if the option is set to <code>on</code> or <code>false</code> if the option is set to
   *         <code>off</code>
   */
  public abstract boolean isAgreementRequired();


  /**
   * Checks if the current article is set to the activated state.
   *
   * @return <code>true</code> if the current article is set to the activated state, <code>false</code> if it's not
   */
  public abstract boolean isLive();


  /**
   * Returns an object describing the selected <code>agreement</code> for the selected article. If no agreement is found
   * null will be returned.
   *
   * @return Am object describing the selected <code>agreement</code> for the selected article or <code>null</code> if no
   *         agreement is found
   */
  public abstract AgreementInfo getAgreementInfo();


  // 1:1 ----  RELATIONS  ----------------------------------------------------------------------------------------:1:1

  /**
   * Checks if <strong>the current article</strong> is part of the Section specified by it's unique ID
   *
   * @param sectionId Unique ID of the Section to check against
   * @return <code>true</code> if <strong>the current article</strong> is part of the specified Section or
   *         <code>false</code> if it's not part of the specified Section, regardless if the default home Section is a
   *         match for this method of not
   */
  public abstract boolean inSection(int sectionId);


  /**
   * Checks if <strong>the current article</strong> is part of the specified Section
   *
   * @param section The Section to check against
   * @return <code>true</code> if <strong>the current article</strong> is part of the specified Section or
   *         <code>false</code> if it's not part of the specified Section, regardless if the default home Section is a
   *         match for this method of not
   */
  public abstract boolean inSection(Section section);


  /**
   * Returns the value/data of the specified "field"-element without any modifications (as opposed to the
   * getFieldElementDefaultValue() method, or <code>null</code> if such a element-field can't be found
   *
   * @param fieldName The name of the "field"-element to fetch, same as written in XML-Studio
   * @return The value/data of the specified "field"-element
   * @see #getFieldElementDefaultValue(String)
   * @see #getFields()
   * @deprecated This is the old mechanism for retrieving field element values, which is superseded by {@link #getFields
   *             ()}./ <p>Is only retained for backwards compatibility, may be removed in the future./ <p>Is counted
   *             as getFields().get(fieldName).getValue().toString()
   */
  @Deprecated
  public abstract String getFieldElement(String fieldName);


  /**
   * Returns the names of all field elements of the current article or <code>null</code> if this article has no field
   * elements.
   *
   * @return The names of all field elements of the current article
   * @see #getFields()
   */
  public List<String> getFieldNames();


  /**
   * Returns the map of all fields in this article.
   * <p><table align=right><tr><td width=640><small>Following example shows how to use this method from inside a PJS
   * that is to be used by Article content-type(s):<br> <pre>&lt;ul&gt;
   * &lt;% for ( Iterator fieldNames = xsea.getFieldNames().iterator(); fieldNames.hasNext(); ) { final String fieldName = ( String ) fieldNames.next(); final PresentationProperty field = (PresentationProperty) xsea.getFields().get(fieldName); %&gt;
   * &lt;li&gt;&lt;b&gt;&lt;%= fieldName %&gt;: &lt;/b&gt;&lt;%= field.getValue() %&gt;&lt;/li&gt;
   * &lt;% } %&gt;
   * &lt;/ul&gt;</pre> This is a shorter version, using a direct for loop: <pre>&lt;ul&gt;
   * &lt;% for ( PresentationProperty field :   xsea.getFields().values() ) { %&gt;
   * &lt;li&gt;&lt;b&gt;&lt;%= field.getName() %&gt;: &lt;/b&gt;&lt;%= field.getValue() %&gt;&lt;/li&gt;
   * &lt;% } %&gt;
   * &lt;/ul&gt;</pre> The result may look like this: <pre>
   * &lt;ul&gt;
   * &lt;li&gt;&lt;b&gt;body: &lt;/b&gt;Full      article     body in raw XHTML&lt;/li&gt;
   * &lt;li&gt;&lt;b&gt;title: &lt;/b&gt;Best article ever&lt;/li&gt;
   * &lt;li&gt;&lt;b&gt;journalistic title: &lt;/b&gt;Best article      ever, and even more&lt;/li&gt;
   * &lt;li&gt;&lt;b&gt;primary article      image: &lt;/b&gt;/articles/photo 234.jpg&lt;/li&gt;
   * &lt;/ul&gt;
   * </pre></small></td></tr></table></p> The map with fields must be treated as read-only. The map shall contain zero
   * elements (but not "null") if <strong>the current article</strong> doesn't have any field elements.
   *
   * @return The map of all custom field-elements.
   * @see #getFieldNames()
   */
  public abstract Map<String, PresentationProperty<?>> getFields();


  /**
   * Returns the value/data of the specified "field"-element <strong>or</strong> the value/data of the specified "
   * relation"-field (if the placeholder represents such a field) or <code>null</code> if no such field-elements exist
   *
   * @param fieldName The name of the "field"-element to fetch, same as written in XML-Studio
   * @return The value/data of the specified "field"-element
   * @see #getFieldElement(String)
   */
  public abstract String getFieldElementDefaultValue(String fieldName);


  // 1:N ----  RELATIONS  ---------------------------------------------------------------------------------------:1:N

  /**
   * Returns an unmodifiable java.util.Collection of <code>Person</code> objects associated with <strong>the current
   * article</strong></br>
   *
   * @return An unmodifiable <code>java.util.Collection</code> containing zero or more <code>Person</code> objects
   * @see #getPersonsCount()
   */
  @Deprecated
  public abstract Collection getPersons();


  /**
   * Returns a <code>java.util.List</code> object containing <strong>all</strong> of the other articles (if any)
   * associated with <strong>the current article</strong></br> These articles might be of various content-types, much
   * like it is when using "getFieldElement(<field name>)".
   *
   * @return A <code>java.util.List</code> object containing <strong>all</strong> of the relevant articles for the
   *         currently defined relation
   */
  @Deprecated
  public abstract List getArticles();


  /**
   * Returns a <code>java.util.List</code> object containing the other articles (if any) associated with <strong>the
   * current article</strong> and of the supplied content-type(s) (if any)</br>
   *
   * @param articleTypes A set of Content-type names</br> <font color="#800000">Note: To fetch articles
   *                     of the default content-type ("Article"), use null as the input for the method</font>
   * @return A <code>java.util.List</code> object containing the matching articles
   */
  @Deprecated
  public abstract List getArticles(Set articleTypes);


  /**
   * Returns a map with related/linked articles. The key is the field in which the related/linked article is used.
   *
   * @return A Map of related articles
   */
  public Map<String, PresentationElement> getRelatedElements();

  /**
   * Returns a set of the related/linked elements of specific types.
   *
   * @param pContentTypes A set of content-type names to limit the result to.
   * @return A set with elements of specific types that is linked to this article.
   */
  public Set<PresentationElement> getRelatedElements(Set<String> pContentTypes);

  /**
   * Returns the inline elements of the article.
   *
   * @return Map of transformed elements, where key is the name of the relation and values it's a list of elements.
   */
  public abstract Map<String, PresentationElement> getInlineElements();


  /**
   * Returns the total number of articles associated with <strong>the current article</strong> and of the supplied
   * content-type(s)
   *
   * @param articleTypes A set of Content-type names
   *
   * @return The number of articles associated with <strong>the current article</strong> and of the supplied
   *         content-type(s)
   * @see #getArticles()
   * @see #getArticlesCount
   */
  @Deprecated
  public abstract int getArticlesCount(Set articleTypes);





  /**
   * Returns the total number of other articles associated with <strong>the current article</strong>
   *
   * @return The total number of other articles associated with <strong>the current article</strong>
   * @see #getArticles()
   * @see #getArticlesCount(Set)
   */
  @Deprecated
  public abstract int getArticlesCount();


  /**
   * Deprecated along with getPersons(), whose javadoc refers here as its count counterpart.
   */
  @Deprecated
  public abstract int getPersonsCount();

  /**
   * Returns the name as written in XMLStudio of the current workflow <i>state</i> for <strong>the current article
   * </strong>
   *
   * @return The name as written in XMLStudio of the current workflow <i>state</i> for <strong>the current article</strong>
   */
  public abstract String getStateName();


  /**
   * Checks if the returned <code>article</code> belongs to the currently logged in user</br>
   *
   * @return <code>true</code> if the object is owned by the currently logged in user or <code>false</code> if it's not
   **/
  public abstract boolean isOwner();


  /**
   * Returns true if the article is of type preview.
   *
   * @return true if preview. False otherwise.
   */
  public abstract boolean isPreview();

  /**
   * Returns the preview token if the article is a previewable article.
   *
   * @return The preview token or null if not set.
   */
  public abstract String getPreviewToken();

}  // interface PresentationArticle
