/*
 * Stand-in for the content engine's legacy section: a thin view of a section of the API.
 */
package neo.xredsys;

import java.sql.SQLException;

import neo.xredsys.api.VirtualSection;

public class Section {
    private final neo.xredsys.api.Section mSection;

    public Section(neo.xredsys.api.Section pSection) {
        mSection = pSection;
    }

    public int getId() {
        return mSection.getId();
    }

    /** The id of the source section of a shadow section, 0 otherwise. */
    public int getVirtualSource() {
        return mSection instanceof VirtualSection ? ((VirtualSection) mSection).getVirtualSource() : 0;
    }

    public String getUrl() throws SQLException {
        return mSection.getUrl();
    }
}
