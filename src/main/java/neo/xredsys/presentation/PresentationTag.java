package neo.xredsys.presentation;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

/**
 * Representation of a tag.
 */
public interface PresentationTag extends Serializable
{
  /**
	 * Get the ID of the PresentationTag
	 */
  public URI getId();

  public String getName();

  public String getDescription();

  /**
	 * Get the parent of the tag. If there is not parent <code>null</code> will be returned.
	 * @return the parent of the tag or <code>null</code> if there is no parent of the tag.
	 */
  public PresentationTag getParent();

  /**
   * Only direct children; deeper tags are reached through each child.
   */
  public List<PresentationTag> getChildren();

  /**
   * Relevance attached to the tag when it was tagged.
   */
  public double getRelevance();
}
