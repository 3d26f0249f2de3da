package neo.xredsys.presentation;

/**
 * A tag that also reports how often it occurs, through getNumberOf().
 */
public interface PresentationCloudTag
    extends
    PresentationTag
{

  public final static String CLASS_VERSION =
      "$Change: 146390 $" + " $DateTime: 2013/12/04 12:04:41 $" + " $Author: devuser $";


  /**
   * @return Number of occurrence of the tag.
   */
  public abstract int getNumberOf();

}
