/*
 * Stand-in for the content engine's relation: left object, relation type name, right object
 * and attributes (e.g. "type", "priority", "element").
 */
package neo.xredsys.api;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IORelation implements Serializable {
    private static final long serialVersionUID = 1L;

    private final IOHashKey mLeft;
    private final String mRelationType;
    private final IOHashKey mRight;
    private final Map<String, Object> mAttributes = new HashMap<>();

    public IORelation(IOHashKey pLeft, String pRelationType, IOHashKey pRight) {
        mLeft = pLeft;
        mRelationType = pRelationType;
        mRight = pRight;
    }

    public IOHashKey getLeft() {
        return mLeft;
    }

    public IOHashKey getRight() {
        return mRight;
    }

    public Object getAttribute(String pName) {
        return mAttributes.get(pName);
    }

    public void addAttribute(String pName, Object pValue) {
        mAttributes.put(pName, pValue);
    }

    @Override
    public String toString() {
        return mLeft + " -" + mRelationType + "-> " + mRight;
    }
}
