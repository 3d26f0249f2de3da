/*
 * Supplies the convenience overloads of PresentationArticle by delegating to the fuller forms that
 * subclasses implement. Each date getter passes null for whichever of format and locale the caller
 * omits, and leaves the meaning of null to the two-argument form. The class also derives counts
 * from list sizes, the main author from the first list entry, and a sections array from the
 * sections list. Preview support defaults to an empty token and a non-preview article.
 */
package neo.xredsys.presentation;

import java.util.Locale;
import java.util.Set;

import neo.xredsys.api.Person;
import neo.xredsys.api.Section;

/**
 * Implementation for the API of the presentation article.
 */
public abstract class AbstractPresentationArticle
    implements PresentationArticle{

  @Override
  public String getActivatedDate() {
    // All date getters funnel into getXxxDate(format, locale); the no-argument form passes null
    // for both.
    return getActivatedDate(null, null);
  }

  @Override
  public String getPreviewToken() {
    // Base default is an empty token, consistent with isPreview returning false below.
    return "";
  }

  @Override
  public boolean isPreview() {
    return false;
  }

  @Override
  public String getActivatedDate(String pFormat) {
    return getActivatedDate(pFormat, null);
  }



  @Override
  public String getActivatedDate(Locale pLocale) {
    return getActivatedDate(null, pLocale);
  }


  @Override
  public String getCreatedDate() {
    return getCreatedDate(null, null);
  }

  @Override
  public String getCreatedDate(String pFormat) {
    return getCreatedDate(pFormat, null);
  }

  @Override
  public String getCreatedDate(Locale pLocale) {
    return getCreatedDate(null, pLocale);
  }



  @Override
  public String getExpireDate() {
    return getExpireDate(null, null);
  }

  @Override
  public String getExpireDate(String pFormat) {
    return getExpireDate(pFormat, null);
  }

  @Override
  public String getExpireDate(Locale pLocale) {
    return getExpireDate(null, pLocale);
  }


  @Override
  public String getFirstPublishedDate() {
    return getFirstPublishedDate(null, null);
  }

  @Override
  public String getFirstPublishedDate(String pFormat) {
    return getFirstPublishedDate(pFormat, null);
  }

  @Override
  public String getFirstPublishedDate(Locale pLocale) {
    return getFirstPublishedDate(null, pLocale);
  }


  @Override
  public String getLastModifiedDate() {
    return getLastModifiedDate(null, null);
  }


  @Override
  public String getLastModifiedDate(String pFormat) {
    return getLastModifiedDate(pFormat , null);
  }


  @Override
  public String getLastModifiedDate(Locale pLocale) {
    return getLastModifiedDate(null , pLocale);
  }


  @Override
  public String getPublishedDate() {
    return getPublishedDate(null, null);
  }


  @Override
  public String getPublishedDate(String pFormat) {
    return getPublishedDate(pFormat, null);
  }


  @Override
  public String getPublishedDate(Locale pLocale) {
    return getPublishedDate(null, pLocale);
  }


  @Override
  public String getStateChangedDate() {
    return getStateChangedDate(null, null);
  }


  @Override
  public String getStateChangedDate(String pFormat) {
    return getStateChangedDate(pFormat, null);
  }


  @Override
  public String getStateChangedDate(Locale pLocale) {
    return getStateChangedDate(null, pLocale);
  }


  @Override
  public int getArticleId() {
    // The article id is the same value as getId.
    return getId();
  }


  /**
   * Returns the first author in the list: the 'main' author.
   */
  @Override
  public Person getAuthor() {
    // getAuthors is read twice and the raw list needs a cast; an empty list yields null rather
    // than an exception.
    return getAuthors().isEmpty() ? null : (Person) getAuthors().get(0);
  }


  @Override
  public int getAuthorsCount() {
    return getAuthors().size();
  }


  /**
   * Returns the sections of this article as an array.
   *
   * @see PresentationArticle#getSectionsList()
   */
  @Override
  public Section[] getSections() {
    // The array is sized from the list so toArray fills it in place, preserving list order.
    Section[] s = new Section[getSectionsList().size()];

    return (Section[]) getSectionsList().toArray(s);
  }


  @Override
  public int getPersonsCount() {
    return getPersons().size();
  }


  @Override
  public int getArticlesCount() {
    return getArticles().size();
  }

  @Override
  public int getArticlesCount(Set pArticleTypes) {
    // Counts only the articles that getArticles returns for the given set of article types.
    return getArticles(pArticleTypes).size();
  }
}
