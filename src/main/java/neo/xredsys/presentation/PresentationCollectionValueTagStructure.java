/*
 * Resolves a URI to a tag structure once, when the object is built, and keeps the wrapped result.
 * The same helper extracts the tag identity from the origin URI. The structure is then fetched
 * from the tagging registry of the presentation loader bound to the current thread. If any step
 * fails or no structure is found, construction throws NoSuchObjectException, so getValue on a
 * built instance never returns null.
 */
package neo.xredsys.presentation;

import com.drasatia.classification.ClassificationURIHelper;
import com.drasatia.classification.TagStructure;
import com.drasatia.classification.TagURI;
import com.drasatia.classification.TaggingRegistry;
import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.net.URI;

import neo.xredsys.api.NoSuchObjectException;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/**
 * Represents the value of a field of type "Tag Structure" used for the iterator in a for:each in .xhtml.
 */
public class PresentationCollectionValueTagStructure
    implements
    PresentationCollectionValue<PresentationTagStructure> {

  /**
   * Logger
   */
  protected static final Logger mLogger = Logger.getLogger(PresentationCollectionValueTagStructure.class);


  private URI mOrigin;

  private final static ClassificationURIHelper mClassificationURIHelper = new ClassificationURIHelper();

  private final PresentationTagStructure mTagStructure;


  /**
   * Constructs a PresentationCollectionValueTagStructure from a TagStructure URI.
   *
   * @param pOrigin URI to TagStructure.
   * @throws NoSuchObjectException If the TagStructure doesn't exist.
   */
  PresentationCollectionValueTagStructure(final URI pOrigin) throws NoSuchObjectException {
    Validate.notNull(pOrigin, "Origin may not be null");

    try {
      final TagURI tagUri = mClassificationURIHelper.extractTagURI(pOrigin);

      final TaggingRegistry registry = ThreadLocalPresentationLoader.getPresentationLoader().getTaggingRegistry();

      final TagStructure tagStructure = registry.getTagStructure(tagUri.toURI());

      if (tagStructure == null) {
        throw new NoSuchObjectException("No tag structure: " + tagUri);
      }

      // The origin is stored only after the structure has been resolved and wrapped.
      this.mTagStructure = new PresentationTagStructureImpl(tagStructure);
      this.mOrigin = pOrigin;
    } catch (final Exception e) {
      // The stack trace goes to standard error in addition to being carried as the cause of the
      // rethrown exception.
      e.printStackTrace();
      throw new NoSuchObjectException("No tag structure: " + pOrigin, e);
    }
  }


  @Override
  public URI getOrigin() {
    return this.mOrigin;
  }


  @Override
  public PresentationTagStructure getValue() {
    return this.mTagStructure;
  }


  @Override
  public String toString() {
    return new ToStringBuilder(this).append("origin", getOrigin()).append("value", getValue()).toString();
  }
}
