/*
 * Stand-in for the content engine's complex field type: a structure of sub-fields whose value is
 * a map (or a list of maps for an array field); type code 9.
 */
package neo.xredsys.content.type;

public class Complex extends FieldType {
    private final Field[] mFields;

    public Complex(Field[] pFields) {
        super(9);
        mFields = pFields;
    }

    public Field[] getFields() {
        return mFields;
    }
}
