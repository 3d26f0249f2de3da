package neo.xredsys.presentation;

import java.net.URI;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.Section;
import neo.xredsys.api.fetcher.SectionFetcher;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/**
 * Represents the value of a field of type "Section" used for the iterator in a for:each in .xhtml.
 */
final class PresentationCollectionValueSection
    implements
    PresentationCollectionValue<Section> {

  public static final String CLASS_VERSION =
      "$Change: 159482 $" + " $DateTime: 2014/10/22 14:00:10 $" + " $Author: builder $";

  /**
   * Logger
   */
  protected static final Logger mLogger = Logger.getLogger(PresentationCollectionValueSection.class);

  private static final long serialVersionUID = 1L;

  /**
   * Used only in warning messages when the section cannot be loaded.
   */
  private final IOHashKey mHashKey;

  private URI origin;

  private WeakReferenceHolder holder;


  /**
   * Constructs a PresentationCollectionValueSection.
   * @param pOrigin URI to Section.
   * @param pSectionId Unique id for section
   * @param pHashKey HashKey for parent object. Shall be used for logging purposes only.
   * @throws NoSuchObjectException if section with id pSectionId doesn't exist.
   */
  PresentationCollectionValueSection(
      final URI pOrigin,
      final int pSectionId,
      final IOHashKey pHashKey
  ) throws NoSuchObjectException {
    Validate.notNull(pOrigin, "Origin may not be null");
    this.origin = pOrigin;
    // The section is not stored here. getValue reads it from the holder on every call.
    holder = new WeakReferenceHolder(pSectionId, -1, new SectionFetcher());
    this.mHashKey = pHashKey;

    // fail fast
    if (getValue() == null) {
      // Fails fast: a section that cannot be resolved at construction time is rejected
      // immediately. getValue can still return null later.
      throw new NoSuchObjectException("Section no longer exist", 2, pSectionId);
    }
  }


  @Override
  public URI getOrigin() {
    return this.origin;
  }


  @Override
  public Section getValue() {
    // Any exception is logged as a warning and turned into null, so nothing escapes to template
    // iteration. Each call tries again and logs again.
    try {
      return (Section) this.holder.get();
    } catch (final Exception e) {
      this.mLogger.warn("Section with id " + this.holder.getObjectId() +
                            " is used by a collection field in " + this.mHashKey +
                            ", but the section could not be loaded. ", e
      );
    }
    return null;
  }


  @Override
  public String toString() {
    // Calls getValue, so converting this object to a string can trigger a load and a warning.
    return new ToStringBuilder(this).append("origin", this.origin).append("value", getValue()).toString();
  }
}
