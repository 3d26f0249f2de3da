/*
 * Stand-in for the content engine's article type field: name, type, mime type, default value,
 * array flag, inheritance and modules, read from the content store's articleTypes; it also turns
 * a stored value of the field into the engine's value object.
 */
package neo.xredsys.content.type;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.drasatia.domain.MultipleSelectionPropertyDescriptor;
import com.drasatia.module.CanContainModules;
import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.stub.StoredValues;

public class Field implements CanContainModules {
    private final String mName;
    private final FieldType mType;
    private final String mMimetype;
    private final String mDefaultValue;
    private final boolean mArray;
    private final List<Module> mModules;
    private Field mInherits;

    /**
     * A field from its stored definition: {"name":"BODY", "type":"text", "mimetype":..., "default":...,
     * "array":false, "options":[...], "multiple":false, "fields":[...], "modules":[...]}.
     */
    Field(JsonNode pDefinition) {
        mName = pDefinition.path("name").asText().toUpperCase();
        String type = pDefinition.path("type").asText("text");
        if ("enumeration".equals(type)) {
            List<Option> options = new ArrayList<Option>();
            for (JsonNode option : pDefinition.path("options")) {
                options.add(new Option(option.asText()));
            }
            mType = new Enumeration(options.toArray(new Option[options.size()]),
                                    pDefinition.path("multiple").asBoolean());
        } else if ("complex".equals(type)) {
            mType = new Complex(ArticleType.readFields(pDefinition.path("fields")));
        } else {
            mType = new FieldType(StoredValues.typeCode(type));
        }
        mMimetype = pDefinition.path("mimetype").asText(null);
        mDefaultValue = pDefinition.path("default").asText(null);
        mArray = pDefinition.path("array").asBoolean();
        mModules = StoredValues.modules(pDefinition.path("modules"));
    }

    void setInherits(Field pField) {
        mInherits = pField;
    }

    public String getName() {
        return mName;
    }

    public FieldType getType() {
        return mType;
    }

    public String getMimetype() {
        return mMimetype;
    }

    public String getDefaultValue() {
        return mDefaultValue;
    }

    public boolean isArray() {
        return mArray;
    }

    /** The field this one takes its value from when it has none, or null. */
    public Field inherits() {
        return mInherits;
    }

    public Module getModule(URI pNamespace, String pName, String pAttributeName, String pAttributeValue) {
        return StoredValues.module(mModules, pNamespace, pName, pAttributeName, pAttributeValue);
    }

    /**
     * The engine's value of a stored value of this field: a list for an array field, a map of the
     * sub-field values for a complex field, a list of the chosen values for a multiple
     * enumeration (a JSON array or the "a,b" text), otherwise the plain value of the type code.
     */
    public Object read(JsonNode pStored) {
        if (pStored == null || pStored.isNull() || pStored.isMissingNode()) {
            return null;
        }
        if (mArray) {
            List<Object> values = new ArrayList<Object>();
            for (JsonNode element : pStored.isArray() ? pStored : Arrays.asList(pStored)) {
                values.add(readOne(element));
            }
            return values;
        }
        return readOne(pStored);
    }

    private Object readOne(JsonNode pStored) {
        if (mType instanceof Complex) {
            Map<String, Object> values = new HashMap<String, Object>();
            for (Field field : ((Complex) mType).getFields()) {
                Object value = field.read(pStored.get(field.getName()));
                if (value != null) {
                    values.put(field.getName(), value);
                }
            }
            return values;
        }
        if (mType instanceof Enumeration && ((Enumeration) mType).isMultiple()) {
            return MultipleSelectionPropertyDescriptor.readValues(pStored);
        }
        return StoredValues.read(mType.getType(), pStored);
    }
}
