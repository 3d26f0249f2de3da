/*
 * Read-only view of a link relation: its URL, source, description and link text.
 */
package neo.xredsys.presentation;

@Deprecated
public interface PresentationRelationLink extends PresentationRelation {
    @Override
    String getUrl();

    String getSource();

    String getDescription();

    String getLinkText();

    @Deprecated
    String getEncodedUrl();
}
