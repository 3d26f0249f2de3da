/*
 * Read-only view of a media relation: its descriptive metadata, path and URLs, named attributes,
 * start and stop offsets, size and extension.
 */
package neo.xredsys.presentation;

@Deprecated
public interface PresentationRelationMedia extends PresentationRelation {
    String getAlttext();

    String getCaption();

    String getAlignment();

    String getAuthor();

    String getCopyright();

    String getPath();

    @Override
    String getUrl();

    String getName();

    String getAttribute(String pName);

    String getStartOffset();

    String getStopOffset();

    String getStreamingUrl();

    int getHeight();

    int getWidth();

    String getExtension();
}
