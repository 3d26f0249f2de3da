/*
 * Stand-in for the content engine's site user: implemented over the content store's users.
 */
package neo.xredsys.api;

import java.util.Date;

public interface User extends Person {
    String getName();

    String getOccupation();

    String getPhoneWorkDirect();

    Date getCreationDate();

    Date getLastModified();

    Date getLastLogin();

    /** The user's group names, null when none. */
    String[] getGroups();
}
