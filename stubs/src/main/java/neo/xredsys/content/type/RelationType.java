/*
 * Stand-in for the content engine's relation type of an article type: its name.
 */
package neo.xredsys.content.type;

public class RelationType {
    private final String mName;

    public RelationType(String pName) {
        mName = pName;
    }

    public String getName() {
        return mName;
    }
}
