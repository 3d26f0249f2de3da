package neo.xredsys.presentation;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

/**
 * Representation of a tag structure.
 */
public interface PresentationTagStructure extends Serializable
{
  /**
	 * Get the ID of the PresentationTagStructure.
	 */
  public URI getId();

  public String getName();

  public String getDescription();

  /**
   * Top-level tags of the structure.
   */
  public List<PresentationTag> getChildren();
}
