/*
 * Stand-in for the content engine's enumeration field type: declared options, single or
 * multiple choice; type code 5.
 */
package neo.xredsys.content.type;

public class Enumeration extends FieldType {
    private final Option[] mOptions;
    private final boolean mMultiple;

    public Enumeration(Option[] pOptions, boolean pMultiple) {
        super(5);
        mOptions = pOptions;
        mMultiple = pMultiple;
    }

    public boolean isMultiple() {
        return mMultiple;
    }

    public Option[] getOptions() {
        return mOptions;
    }
}
