/*
 * Stand-in for the content engine's change event: made by the content store when its content changes.
 */
package neo.xredsys.api;

import java.sql.SQLException;

public interface IOEvent {
    /** 1 created, 2 deleted, 3 modified, 4 state changed, 101 relation added, 102 removed. */
    int getType();

    IOHashKey getObjectKey();

    IOHashKey[] getObjectKeys();

    boolean isRelationEvent();

    /** The other end of a relation event, null otherwise. */
    IOHashKey getRelationObjectKey();

    /** The changed object as it is now; for a deleted object, as it was. */
    IOObject getObject() throws SQLException;
}
