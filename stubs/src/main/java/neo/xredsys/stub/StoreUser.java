/*
 * Stand-in for the content engine's site user: an entry of the content store's "users".
 */
package neo.xredsys.stub;

import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.User;

class StoreUser extends StorePerson implements User {
    StoreUser(JsonNode pNode) {
        super(pNode, "users");
    }

    /** First name and surname. */
    public String getName() {
        String first = getFirstName();
        String sur = getSurName();
        if (first == null) {
            return sur;
        }
        return sur == null ? first : first + " " + sur;
    }

    public String getOccupation() {
        return text("occupation");
    }

    public String getPhoneWorkDirect() {
        return text("phoneWorkDirect");
    }

    public Date getCreationDate() {
        return Node.date(node(), "created");
    }

    public Date getLastModified() {
        return Node.date(node(), "lastModified");
    }

    public Date getLastLogin() {
        return Node.date(node(), "lastLogin");
    }

    public String[] getGroups() {
        List<String> groups = Node.texts(node(), "groups");
        return groups.isEmpty() ? null : groups.toArray(new String[0]);
    }
}
