/*
 * Wraps a classification TagStructure as a serializable presentation object holding its scheme
 * URI, name and description. Its top-level tags are loaded lazily as PresentationTagImpl instances
 * through the current thread's presentation loader. The loaded list is cached and unmodifiable; a
 * failed load is logged and returns an empty list that is not cached.
 */
package neo.xredsys.presentation;

import com.drasatia.classification.ClassificationException;
import com.drasatia.classification.Tag;
import com.drasatia.classification.TagStructure;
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
 * Representation of a tag structure.
 *
 */
public class PresentationTagStructureImpl
  implements PresentationTagStructure
{
  protected transient Logger mLogger = Logger.getLogger(this.getClass());
  private final URI mIdentifier;
  private final String mName;
  private final String mDescription;
  private transient List<PresentationTag> mChildren;

  public PresentationTagStructureImpl(TagStructure pTagStructure)
  {
    // The structure's scheme serves as its id and as the key for the registry lookup in
    // getChildren.
    mIdentifier = pTagStructure.getScheme();
    mName = pTagStructure.getName();
    mDescription = pTagStructure.getDescription();
  }

  public URI getId()
  {
    return mIdentifier;
  }

  public final String getName()
  {
    return mName;
  }

  public String toString()
  {
    return mName;
  }

  public String getDescription()
  {
    return this.mDescription;
  }

  /**
   * Because the cached list is transient, children are looked up again after deserialization. Each
   * child is built from a plain Tag, so its relevance is 0.0.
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

        for (Tag tag : registry.getTagStructure(mIdentifier).getChildren())
        {
          children.add(new PresentationTagImpl(tag));
        }
        mChildren = Collections.unmodifiableList(children);
      }
      catch (ClassificationException e)
      {
        mLogger.error(
          "Error while loading children of tag structure with identifier="
            + mIdentifier, e);
        return Collections.unmodifiableList(new ArrayList<PresentationTag>());
      }
    }
    return mChildren;
  }

  private Object readResolve()
    throws ObjectStreamException
  {
    // The transient logger is null after deserialization until it is reassigned here.
    mLogger = Logger.getLogger(getClass());
    return this;
  }
}
