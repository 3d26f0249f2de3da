/*
 * Stand-in for the content engine's value mapping: turns stored JSON values of the content store
 * into the engine's value objects, by field type code (1 text, 2 number, 3 date, 4 boolean,
 * 8 schedule, 10 URI, 11 link, 12 collection value).
 */
package neo.xredsys.stub;

import java.math.BigDecimal;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.drasatia.domain.Link;
import com.drasatia.domain.collection.CollectionValue;
import com.drasatia.domain.schedule.Schedule;
import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;

import neo.util.article.FieldUtils;

public final class StoredValues {

    private StoredValues() {
    }

    /** The type code of a type name used in the content file; -1 for an unknown name. */
    public static int typeCode(String pName) {
        switch (pName == null ? "text" : pName) {
            case "text": return 1;
            case "number": return 2;
            case "date": return 3;
            case "boolean": return 4;
            case "enumeration": return 5;
            case "schedule": return 8;
            case "complex":
            case "map": return 9;
            case "uri": return 10;
            case "link": return 11;
            case "collection": return 12;
            default: return -1;
        }
    }

    /** A single stored value of a plain type; null for a missing or null node. */
    public static Object read(int pType, JsonNode pNode) {
        if (pNode == null || pNode.isNull() || pNode.isMissingNode()) {
            return null;
        }
        switch (pType) {
            case 2:
                return pNode.isNumber() ? pNode.decimalValue() : new BigDecimal(pNode.asText().trim());
            case 3:
                return date(pNode.asText());
            case 4:
                return pNode.isBoolean() ? pNode.booleanValue()
                                         : Boolean.valueOf(neo.util.StringUtil.getBoolean(pNode.asText()));
            case 8:
                return Schedule.read(pNode);
            case 10:
                return URI.create(pNode.asText());
            case 11:
                return Link.read(pNode);
            case 12:
                return CollectionValue.read(pNode);
            default:
                return pNode.isValueNode() ? pNode.asText() : pNode.toString();
        }
    }

    /** A JSON value as plain Java: text, number, boolean, list or map. */
    public static Object plain(JsonNode pNode) {
        if (pNode == null || pNode.isNull() || pNode.isMissingNode()) {
            return null;
        }
        if (pNode.isArray()) {
            List<Object> list = new ArrayList<Object>();
            for (JsonNode element : pNode) {
                list.add(plain(element));
            }
            return list;
        }
        if (pNode.isObject()) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            for (Iterator<Map.Entry<String, JsonNode>> it = pNode.fields(); it.hasNext();) {
                Map.Entry<String, JsonNode> entry = it.next();
                map.put(entry.getKey(), plain(entry.getValue()));
            }
            return map;
        }
        if (pNode.isIntegralNumber()) {
            return pNode.canConvertToInt() ? (Object) pNode.intValue() : (Object) pNode.longValue();
        }
        if (pNode.isNumber()) {
            return pNode.decimalValue();
        }
        if (pNode.isBoolean()) {
            return pNode.booleanValue();
        }
        return pNode.asText();
    }

    /** An ISO-8601 date ("2024-05-01T10:00:00Z") or a plain one ("2024-05-01 10:00"). */
    public static Date date(String pText) {
        if (pText == null || pText.trim().isEmpty()) {
            return null;
        }
        Date date = FieldUtils.getDateFromString(pText);
        if (date == null) {
            throw new IllegalArgumentException("Not a date: " + pText);
        }
        return date;
    }

    /** The stored article with that id, or null. */
    public static JsonNode article(int pArticleId) {
        return Node.find("articles", pArticleId);
    }

    /** A stored field value, unwrapped from its {"value":..., "options":...} form. */
    public static JsonNode fieldValue(JsonNode pArticle, String pFieldName) {
        JsonNode node = pArticle.path("fields").get(pFieldName);
        if (node != null && node.isObject() && node.has("value")) {
            return node.get("value");
        }
        return node;
    }

    /** The modules of a stored definition: [{"namespace":..., "name":..., "attributes":{...}}]. */
    public static List<Module> modules(JsonNode pModules) {
        List<Module> modules = new ArrayList<Module>();
        for (JsonNode module : pModules) {
            @SuppressWarnings("unchecked")
            Map<String, Object> attributes = (Map<String, Object>) plain(module.path("attributes"));
            modules.add(new Module(URI.create(module.path("namespace").asText()), module.path("name").asText(),
                                   attributes == null ? new LinkedHashMap<String, Object>() : attributes));
        }
        return modules;
    }

    /** The modules with that namespace and name, in order. */
    public static List<Module> modules(List<Module> pModules, URI pNamespace, String pName) {
        List<Module> found = new ArrayList<Module>();
        for (Module module : pModules) {
            if (module.getNamespace().equals(pNamespace) && module.getName().equals(pName)) {
                found.add(module);
            }
        }
        return found;
    }

    /** The first module with that namespace and name whose attribute has that value, or null. */
    public static Module module(List<Module> pModules, URI pNamespace, String pName, String pAttributeName,
                                String pAttributeValue) {
        for (Module module : modules(pModules, pNamespace, pName)) {
            Object value = module.getAttributes().get(pAttributeName);
            if (value != null && value.toString().equals(pAttributeValue)) {
                return module;
            }
        }
        return null;
    }
}
