/*
 * Wraps a classification Tag as a serializable presentation tag that keeps only the tag's
 * identifier and its parent's identifier, plus a relevance when built from a TagRelation. Parent
 * and children are resolved on demand through the presentation loader bound to the current thread.
 * The child list is cached after the first successful load. After deserialization the logger is
 * restored in readResolve, and the children are loaded again on the next call.
 */
package neo.xredsys.presentation;

import com.drasatia.classification.ClassificationException;
import com.drasatia.classification.Tag;
import com.drasatia.classification.TagRelation;
import com.drasatia.classification.TaggingRegistry;
import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.io.ObjectStreamException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * Implementation of {@link PresentationTag}.
 *
 */
class PresentationTagImpl extends AbstractPresentationTag
{
  protected transient Logger mLogger = Logger.getLogger(this.getClass());

  private final URI mParentURI;
  private final URI mTagIdentifier;
  private transient List<PresentationTag> mChildren; // on deserialized objects transient fields are set to null
  private double mRelevance;

  /**
   * The parent is captured as a URI or null, so hasParent needs no registry lookup.
   */
  public PresentationTagImpl(Tag pTag)
    throws ClassificationException
  {
    super(pTag.getIdentifier(), pTag.getName(), pTag.getDescription());
    mTagIdentifier = pTag.getIdentifier();
    Tag parent = pTag.getParent();
    mParentURI = parent == null ? null : parent.getIdentifier();
  }

  PresentationTagImpl(TagRelation pTagRelation)
    throws ClassificationException
  {
    this(pTagRelation.getTag());
    // Set after the delegated constructor runs; tags built from a plain Tag keep a relevance of
    // 0.0.
    this.mRelevance = pTagRelation.getRelevance();
  }

  public double getRelevance()
  {
    return this.mRelevance;
  }

  boolean hasParent()
  {
    return mParentURI != null;
  }

  /**
   * Each call asks the calling thread's presentation loader for the parent, so no parent object is
   * held by this tag.
   */
  public PresentationTag getParent()
  {
    if (hasParent())
    {
      return
        ThreadLocalPresentationLoader.getPresentationLoader().getTag(
          mParentURI);
    }
    else
    {
      return null;
    }
  }

  /**
   * A ClassificationException is logged and an empty unmodifiable list is returned without
   * caching, so a later call tries the registry again. Children are built from plain Tags and
   * therefore carry a relevance of 0.0.
   */
  public List<PresentationTag> getChildren()
  {
    if (mChildren == null)
    {
      try
      {
        List<PresentationTag> children = new ArrayList<PresentationTag>();

        TaggingRegistry registry =
          ThreadLocalPresentationLoader.getPresentationLoader().getTaggingRegistry();

        for (Tag tag : registry.getTag(mTagIdentifier).getChildren())
        {
          children.add(new PresentationTagImpl(tag));
        }
        mChildren = Collections.unmodifiableList(children);
      }
      catch (ClassificationException e)
      {
        mLogger.error(
          "Error while loading children of tag with identifier="
            + mTagIdentifier, e);
        return Collections.unmodifiableList(
          new ArrayList<PresentationTag>());
      }
    }
    return mChildren;
  }

  /**
   * The logger is transient, so it is null after deserialization until it is reassigned here.
   */
  private Object readResolve()
    throws ObjectStreamException
  {
    mLogger = Logger.getLogger(getClass());
    return this;
  }
}
