package neo.xredsys.presentation;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;

/**
 * Represents a presentation property. Used to add options defined for a given
 * property and the property type.
 *
 * e.g.
 * $Article.getFields().Body
 * 
 * will give you the property.
 *
 * $Article.getFields().Body.Value
 *
 * will give you the value.
 */
public final class PresentationProperty<T>
    implements Serializable {

    private T mValue;
    private final Map<String, Object> mOptions;

    /**
     * Options are copied into a read-only case-insensitive map, so "Width" and "width" find the
     * same entry. Null options give an empty map, never null.
     */
    public PresentationProperty(T pValue, Map<String, Object> pOptions) {
        mValue = pValue;
        if(pOptions != null) {
          mOptions = Collections.unmodifiableMap(
	          new CaseInsensitiveMap(pOptions)
          );
        } else {
          mOptions = Collections.emptyMap();
        }
    }

  /**
    * @return the value wrapped by this property
    *  
    */
    public T getValue() {
      return mValue;
    }

  /**
    * @return the options for this property. If none
    * an empty map will be returned.
    */
    public Map<String, Object> getOptions() {
      return mOptions;
    }

    /**
      * Method to encapsulate null check in toString.
      * @return a string representation of this wrapped object.
      */
      @Override
      public String toString() {
        // A null value prints as an empty string, so templates render nothing rather than "null".
        return mValue == null ? "" : mValue.toString(); 
      }

}
