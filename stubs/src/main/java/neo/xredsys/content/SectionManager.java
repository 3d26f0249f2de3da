/*
 * Stand-in for the content engine's legacy section manager: sections of the content store by id.
 */
package neo.xredsys.content;

import java.sql.SQLException;

import neo.xredsys.Section;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.NoSuchObjectException;

public class SectionManager {
    private static final SectionManager INSTANCE = new SectionManager();

    public static SectionManager getSectionManager() {
        return INSTANCE;
    }

    /** The section with that id; SQLException when there is none. */
    public Section getSection(int pSectionId) throws SQLException {
        neo.xredsys.api.Section section;
        try {
            section = IOAPI.getAPI().getObjectLoader().getSection(pSectionId);
        } catch (NoSuchObjectException e) {
            throw new SQLException("No section " + pSectionId, e);
        }
        if (section == null) {
            throw new SQLException("No section " + pSectionId);
        }
        return new Section(section);
    }
}
