/*
 * Stand-in for the content engine's section: implemented over the content store's sections.
 */
package neo.xredsys.api;

import java.sql.Timestamp;
import java.util.Set;

public interface Section extends IOObject {
    String getName();

    String getUniqueName();

    Section getParent();

    Section[] getSubSections();

    /** The absolute URL of the section, ending with "/". */
    String getUrl();

    String getSectionUrl();

    String getPath();

    String getRelativePath();

    String getDirectoryPath();

    String getDirectoryName();

    String getLayoutName();

    String getArticleLayoutName();

    String getSource();

    String getSourceId();

    int getPriority();

    int getAgreementId();

    boolean isAgreementRequired();

    boolean getHtmlCache();

    boolean getInheritAccess();

    Timestamp getPublishDate();

    Timestamp getLastModified();

    Timestamp getFirstPublished();

    Type getType();

    /** The id of the section's state type. */
    int getState();

    /** True when shadow sections draw from this section. */
    boolean isVirtualSource();

    Set getParameterNameSet();

    /** The section's live front page, null when none. */
    IndexPage getActiveIndexPage();
}
