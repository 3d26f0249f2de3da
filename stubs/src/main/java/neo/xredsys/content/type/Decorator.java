/*
 * Stand-in for the content engine's article type decorator: a factory name or a class name, read
 * from the content store's articleTypes.
 */
package neo.xredsys.content.type;

public class Decorator {
    private final String mName;
    private final String mClassName;

    public Decorator(String pName, String pClassName) {
        mName = pName;
        mClassName = pClassName;
    }

    public String getName() {
        return mName;
    }

    public String getClassName() {
        return mClassName;
    }

    @Override
    public String toString() {
        return "Decorator(" + mName + ", " + mClassName + ")";
    }
}
