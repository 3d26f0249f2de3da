/*
 * Stand-in for the content engine's atom: here only its object type enumeration.
 */
package neo.xredsys.api;

public interface IOAtom {
    enum ObjectType {
        unknown(0), article(1), section(2), pool(3), entity(5), person(9);

        private final int mCode;

        ObjectType(int pCode) {
            mCode = pCode;
        }

        public int getCode() {
            return mCode;
        }

        /** The object type with that name or code, unknown when none. */
        public static ObjectType toObjectType(String pName) {
            for (ObjectType type : values()) {
                if (type.name().equals(pName) || String.valueOf(type.mCode).equals(pName)) {
                    return type;
                }
            }
            return unknown;
        }
    }
}
