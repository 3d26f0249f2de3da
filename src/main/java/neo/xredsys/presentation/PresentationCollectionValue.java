package neo.xredsys.presentation;

import java.io.Serializable;
import java.net.URI;

/**
 * Represents a value of a field of fieldtype "Collection" and is used for iterating through such fields. Make sure
 * implementations of this interface have a working {@link #equals(Object)}-implementation based on their reference to
 * object and/or respective field.
 */
public interface PresentationCollectionValue<V extends Object>
    extends
    Serializable {


  /**
   * @return URI that resolves to the referenced object.
   */
  URI getOrigin();


  /**
   * @return value of object. Can be typed depending on field collection field. Value can be any of Section, Person,
   * Tag. Can be null if reference value doesn't exist anymore, ie a section that has been deleted, so it is better
   * to check for null.
   */
  V getValue();
}
