/*
 * Stand-in for the content engine's article type: fields, title field, binary field, summary,
 * relation types and decorators, read from an entry of the content store's articleTypes.
 */
package neo.xredsys.content.type;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

public class ArticleType {
    private final String mName;
    private final String mTitle;
    private final Field[] mFields;
    private final Field mBinaryField;
    private final Summary mSummary;
    private final RelationType[] mRelationTypes;
    private final List<Decorator> mDecorators = new ArrayList<Decorator>();

    /**
     * {"name":"news", "publication":1, "title":"TITLE", "binaryField":"BINARY", "fields":[...],
     * "summary":{"fields":["TITLE"], "relations":["image"]}, "relationTypes":["RELATED"],
     * "decorators":[{"name":..., "className":...}]}
     */
    ArticleType(JsonNode pDefinition) {
        mName = pDefinition.path("name").asText();
        mTitle = pDefinition.path("title").asText("TITLE").toUpperCase();
        mFields = readFields(pDefinition.path("fields"));
        for (JsonNode field : pDefinition.path("fields")) {
            if (field.hasNonNull("inherits")) {
                getField(field.path("name").asText()).setInherits(getField(field.path("inherits").asText()));
            }
        }
        mBinaryField = pDefinition.hasNonNull("binaryField") ? getField(pDefinition.path("binaryField").asText()) : null;
        JsonNode summary = pDefinition.get("summary");
        if (summary == null) {
            mSummary = null;
        } else {
            List<Field> fields = new ArrayList<Field>();
            for (JsonNode name : summary.path("fields")) {
                fields.add(getField(name.asText()));
            }
            List<String> relations = new ArrayList<String>();
            for (JsonNode name : summary.path("relations")) {
                relations.add(name.asText());
            }
            mSummary = new Summary(fields, relations);
        }
        List<RelationType> relationTypes = new ArrayList<RelationType>();
        for (JsonNode name : pDefinition.path("relationTypes")) {
            relationTypes.add(new RelationType(name.asText()));
        }
        mRelationTypes = relationTypes.toArray(new RelationType[relationTypes.size()]);
        for (JsonNode decorator : pDefinition.path("decorators")) {
            mDecorators.add(new Decorator(decorator.path("name").asText(null), decorator.path("className").asText(null)));
        }
    }

    static Field[] readFields(JsonNode pFields) {
        List<Field> fields = new ArrayList<Field>();
        for (JsonNode field : pFields) {
            fields.add(new Field(field));
        }
        return fields.toArray(new Field[fields.size()]);
    }

    public String getName() {
        return mName;
    }

    /** The name of the title field. */
    public String getTitle() {
        return mTitle;
    }

    public Field[] getFields() {
        return mFields;
    }

    /** The field of that name (case ignored), or null. */
    public Field getField(String pName) {
        for (Field field : mFields) {
            if (field.getName().equalsIgnoreCase(pName)) {
                return field;
            }
        }
        return null;
    }

    public Field getBinaryField() {
        return mBinaryField;
    }

    public boolean isBinary() {
        return mBinaryField != null;
    }

    public boolean hasDecorator() {
        return !mDecorators.isEmpty();
    }

    public List<Decorator> getDecorators() {
        return mDecorators;
    }

    public RelationType[] getRelationTypes() {
        return mRelationTypes;
    }

    public Summary getSummary() {
        return mSummary;
    }
}
