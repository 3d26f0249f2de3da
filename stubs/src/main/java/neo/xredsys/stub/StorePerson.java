/*
 * Stand-in for the content engine's person: an entry of the content store's "persons" (or of
 * "users", a user being a person too), read anew on each call.
 */
package neo.xredsys.stub;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.Person;
import neo.xredsys.api.Type;

class StorePerson extends StoreObject implements Person {
    StorePerson(JsonNode pNode) {
        this(pNode, "persons");
    }

    StorePerson(JsonNode pNode, String pPart) {
        super(pNode, 9, pPart);
    }

    /** The person or user with that id; NoSuchObjectException when neither. */
    static Person get(int pId) {
        JsonNode user = Node.find("users", pId);
        return user != null ? new StoreUser(user) : new StorePerson(Node.get("persons", pId, 9));
    }

    public String getUserName() {
        return text("userName");
    }

    public String getFirstName() {
        return text("firstName");
    }

    public String getSurName() {
        return text("surName");
    }

    public String getEmailAddress() {
        return text("emailAddress");
    }

    public String getAddress() {
        return text("address");
    }

    public String getPhoneMobile() {
        return text("phoneMobile");
    }

    public String getPhonePrivate() {
        return text("phonePrivate");
    }

    public String getPostPlace() {
        return text("postPlace");
    }

    public String getPostNumber() {
        return text("postNumber");
    }

    public String getDescription() {
        return text("description");
    }

    public Type getReferenceState() {
        String state = text("referenceState");
        return StoreTypeManager.type(Type.ArticleStateType, state == null ? "published" : state);
    }
}
