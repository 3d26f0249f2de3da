/*
 * Base for presentation elements that holds the element type, publication id and parent fixed at
 * construction. A missing parent is replaced by one shared null-object parent, so getParent never
 * returns null. The logger is transient and is restored by readResolve after deserialization.
 * handleOptions rewrites an options map in place, filling in defaults and translating each
 * declared option.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.MapPropertyDescriptor;
import com.drasatia.domain.PropertyDescriptor;
import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.io.ObjectStreamException;
import java.util.Map;

import org.apache.log4j.Logger;

abstract class AbstractPresentationElement
    implements PresentationElement {

  protected static final String TO_STRING_FORMAT =
      "PresentationElement(%s, content:%s, %d items, areas:%s, fields:%s, options:%s)";
  private static final NullPresentationElement NULL_PARENT = new NullPresentationElement();

  /**
   * Not serialized; readResolve assigns a fresh logger because the field is null after
   * deserialization.
   */
  protected transient Logger mLogger = Logger.getLogger(getClass());
  private final String mType;
  private final int mPublicationId;
  private final PresentationElement mParent;

  public AbstractPresentationElement(String pType,
                                     PresentationElement pParent,
                                     int pPublicationId) {

    mPublicationId = pPublicationId;
    mType = pType;
    // A null parent is swapped for NULL_PARENT, so callers can walk up the parent chain without
    // null checks.
    if (pParent != null) {
      this.mParent = pParent;
    } else {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug(String.format("No parent found for %s. Using Null Parent.", pType));
      }
      this.mParent = NULL_PARENT;
    }
    if (mLogger.isDebugEnabled()) {
      mLogger.debug("Creates element of type " + this.mType);
    }
  }


  @Override
  public String getType() {
    return mType;
  }

  @Override
  public PresentationElement getParent() {
    return this.mParent;
  }

  @Override
  public PresentationArticle getContent() {
    // Delegates to the protected hook below, which returns null unless a subclass overrides it.
    return getPresentationArticle();
  }

  protected final int getPublicationId() {
    return mPublicationId;
  }

  public PresentationLoader getPresentationLoader() {
    // The loader is not stored on the element; it comes from the calling thread's
    // ThreadLocalPresentationLoader.
    return ThreadLocalPresentationLoader.getPresentationLoader();
  }

  protected PresentationArticle getPresentationArticle() {
    return null;
  }

  /**
   * Restores the transient logger after deserialization.
   *
   * @return an initialized object.
   * @throws ObjectStreamException
   */
  private Object readResolve()
      throws ObjectStreamException {
    // Without this step, any log call on a deserialized element would throw a
    // NullPointerException.
    this.mLogger = Logger.getLogger(getClass());

    return this;
  }

  /**
   * Do post translate on all items that makes up <code>pOptionsPropertyDescriptor</code> found in
   * <code>pOptions</code>.
   *
   * @param pOptions                   the map. Must not be <b>null</b>
   * @param pOptionsPropertyDescriptor the property descriptor.
   * @param pTranslator                the translator to use.
   */
  protected final void handleOptions(Map<String, Object> pOptions,
                                     MapPropertyDescriptor pOptionsPropertyDescriptor,
                                     PresentationFieldTranslator<PropertyDescriptor> pTranslator) {

    // Only options declared by the descriptor are visited; other keys in the map are left
    // untouched.
    for (PropertyDescriptor optionPropertyDescriptor : pOptionsPropertyDescriptor) {

      final String name = optionPropertyDescriptor.getName();
      Object value = pOptions.get(name);
      if (value == null) {
        // A missing or null value falls back to the descriptor's default before translation.
        value = optionPropertyDescriptor.getDefaultValue();
      }

      try {
        value = pTranslator.translate(optionPropertyDescriptor, value, false);
      } catch (Exception pCaught) {
        mLogger.error(String.format("Error while translating option %s value %s", name, value),
                      pCaught);
      }

      // The value is written back even when translation failed, so the map then holds the
      // untranslated value or default.
      pOptions.put(name, value);
    }
  }
}
