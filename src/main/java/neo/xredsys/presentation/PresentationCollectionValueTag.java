/*
 * Resolves a tag URI to a tag once, when the object is built, and keeps the wrapped result. A
 * shared helper extracts the tag identity from the origin URI. The tag is then looked up in the
 * tagging registry of the presentation loader bound to the current thread. Any failure, or an
 * absent tag, makes construction throw NoSuchObjectException, so a built instance always holds a
 * non-null tag.
 */
package neo.xredsys.presentation;

import com.drasatia.classification.ClassificationURIHelper;
import com.drasatia.classification.Tag;
import com.drasatia.classification.TagURI;
import com.drasatia.classification.TaggingRegistry;
import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.net.URI;

import neo.xredsys.api.NoSuchObjectException;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.log4j.Logger;

/**
 * Represents the value of a field of type "Tag" used for the iterator in a for:each in .xhtml.
 */
public class PresentationCollectionValueTag
    implements
    PresentationCollectionValue<PresentationTag> {

  /**
   * Logger
   */
  protected static final Logger mLogger = Logger.getLogger(PresentationCollectionValueTag.class);


  private final static ClassificationURIHelper mClassificationURIHelper = new ClassificationURIHelper();

  private URI mOrigin;

  private final PresentationTag mTag;


  /**
   * Constructs a PresentationCollectionValueTag from a tag URI.
   *
   * @param pOrigin URI to Tag.
   * @throws NoSuchObjectException If the tag doesn't exist.
   */
  PresentationCollectionValueTag(final URI pOrigin) throws NoSuchObjectException {
    Validate.notNull(pOrigin, "Origin may not be null");

    try {
      final TagURI tagUri = mClassificationURIHelper.extractTagURI(pOrigin);

      // This lookup depends on the calling thread having a presentation loader.
      final TaggingRegistry registry = ThreadLocalPresentationLoader.getPresentationLoader().getTaggingRegistry();

      final Tag tag = registry.getTag(tagUri.toURI());

      if (tag == null) {
        throw new NoSuchObjectException("No tag: " + tagUri);
      }

      this.mTag = new PresentationTagImpl(tag);
      this.mOrigin = pOrigin;
    } catch (final Exception e) {
      throw new NoSuchObjectException("No tag: " + pOrigin, e);
    }
  }


  @Override
  public URI getOrigin() {
    return this.mOrigin;
  }


  @Override
  public PresentationTag getValue() {
    return this.mTag;
  }


  @Override
  public String toString() {
    return new ToStringBuilder(this).append("origin", getOrigin()).append("value", getValue()).toString();
  }
}
