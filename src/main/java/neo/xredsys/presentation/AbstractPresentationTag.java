/*
 * Base tag with a required URI and name and an optional description; toString returns the name.
 */
package neo.xredsys.presentation;

import java.net.URI;

import org.apache.commons.lang.Validate;

abstract public class AbstractPresentationTag implements PresentationTag {

  private final String mTagName;
  private final URI mTagUri;
  private String mDescription;

  public AbstractPresentationTag(URI pTagUri, String pTagName) {
    // Leaves the description null.
    this(pTagUri, pTagName, null);
  }

  public AbstractPresentationTag(URI pTagUri, String pTagName, String pDescription) {
    // Both checks throw IllegalArgumentException; only the description may be null.
    Validate.notNull(pTagUri, "TagUri may not be null");
    Validate.notNull(pTagName, "TagName may not be null");
    mTagUri = pTagUri;
    mTagName = pTagName;
    mDescription = pDescription;
  }

  @Override
  public URI getId() {
    return mTagUri;
  }

  @Override
  public final String getName() {
    // Final, so subclasses cannot change the name that toString also returns.
    return mTagName;
  }

  @Override
  public String toString() {
    return mTagName;
  }

  @Override
  public String getDescription() {
    return mDescription;
  }

}
