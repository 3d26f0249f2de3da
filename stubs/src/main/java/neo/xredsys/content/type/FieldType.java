/*
 * Stand-in for the content engine's field type of an article type field: a type code
 * (1 text, 2 number, 3 date, 4 boolean, 5 enumeration, 8 schedule, 9 complex, 10 URI, 11 link,
 * 12 collection value), read from the content store's articleTypes.
 */
package neo.xredsys.content.type;

public class FieldType {
    private final int mType;

    public FieldType(int pType) {
        mType = pType;
    }

    public int getType() {
        return mType;
    }
}
