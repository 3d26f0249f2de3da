/*
 * Read-only view of one image relation: its metadata, caption and alignment, the image version it
 * stands for, and that version's URL, width and height.
 */
package neo.xredsys.presentation;

@Deprecated
public interface PresentationRelationImage extends PresentationRelation {
    String getName();

    String getPath();

    String getCopyright();

    String getAuthor();

    String getPhotographer();

    String getPreferredVersion();

    String getAlignment();

    String getDeclaredCaption();

    String getCaption();

    String getAlttext();

    String getCredit();

    String getVersionName();

    @Override
    String getUrl();

    int getWidth();

    int getHeight();
}
