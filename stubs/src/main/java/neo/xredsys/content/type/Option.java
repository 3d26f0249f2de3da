/*
 * Stand-in for the content engine's enumeration option: its stored value.
 */
package neo.xredsys.content.type;

public class Option {
    private final Object mValue;

    public Option(Object pValue) {
        mValue = pValue;
    }

    public Object getValue() {
        return mValue;
    }
}
