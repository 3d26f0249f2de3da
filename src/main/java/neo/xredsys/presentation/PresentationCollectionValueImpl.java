/*
 * Wraps one entry of a collection field as an immutable pair of origin URI and string value. Both
 * are read once from the given CollectionValue when the object is built and are returned unchanged
 * afterwards.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.collection.CollectionValue;

import java.net.URI;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents the value of a field of type "Collection" used for the iterator in a for:each in .xhtml.
 */
final class PresentationCollectionValueImpl
    implements
    PresentationCollectionValue<String> {

  private final URI mOrigin;


  private final String mValue;


  public PresentationCollectionValueImpl(final CollectionValue pCollectionValue) {
    // A null argument fails here with an IllegalArgumentException before either field is read.
    Validate.notNull(pCollectionValue, "Collection value may not be null");
    this.mOrigin = pCollectionValue.getOrigin();
    this.mValue = pCollectionValue.getValue();
  }


  @Override
  public URI getOrigin() {
    return this.mOrigin;
  }


  @Override
  public String getValue() {
    return this.mValue;
  }


  @Override
  public String toString() {
    return new ToStringBuilder(this).append("origin", this.mOrigin).append("value", this.mValue).toString();
  }
}
