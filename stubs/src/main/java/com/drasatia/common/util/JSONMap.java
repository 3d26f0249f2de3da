// Stand-in for the maker's common library: a JSON object as a map (parsed by Jackson).
package com.drasatia.common.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Nested objects are JSONMaps, arrays JSONLists, numbers Integer/Long/Double, strings String.
 */
public class JSONMap extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public JSONMap() {
    }

    /**
     * Parses a JSON object; IllegalArgumentException when the text is no JSON object.
     */
    public JSONMap(String pJson) {
        JsonNode node;
        try {
            node = MAPPER.readTree(pJson);
        } catch (IOException e) {
            throw new IllegalArgumentException("Not JSON: " + pJson, e);
        }
        if (node == null || !node.isObject()) {
            throw new IllegalArgumentException("Not a JSON object: " + pJson);
        }
        putFields(node);
    }

    private void putFields(JsonNode pObject) {
        for (Iterator<Map.Entry<String, JsonNode>> i = pObject.fields(); i.hasNext();) {
            Map.Entry<String, JsonNode> field = i.next();
            put(field.getKey(), toValue(field.getValue()));
        }
    }

    private static Object toValue(JsonNode pNode) {
        if (pNode.isObject()) {
            JSONMap map = new JSONMap();
            map.putFields(pNode);
            return map;
        }
        if (pNode.isArray()) {
            JSONList list = new JSONList();
            for (JsonNode element : pNode) {
                list.add(toValue(element));
            }
            return list;
        }
        if (pNode.isNull()) {
            return null;
        }
        if (pNode.isTextual()) {
            return pNode.textValue();
        }
        if (pNode.isBoolean()) {
            return pNode.booleanValue();
        }
        return pNode.numberValue();
    }

    /**
     * The nested object under the key, or null when there is none.
     */
    public JSONMap getAsMap(String pKey) {
        Object value = get(pKey);
        return value instanceof JSONMap ? (JSONMap) value : null;
    }

    /**
     * The number under the key as an Integer, or null when there is none.
     */
    public Integer getAsInteger(String pKey) {
        Object value = get(pKey);
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
    }

    /**
     * The array under the key, or null when there is none.
     */
    public JSONList getAsList(String pKey) {
        Object value = get(pKey);
        return value instanceof JSONList ? (JSONList) value : null;
    }

    public static class JSONList extends ArrayList<Object> {

        private static final long serialVersionUID = 1L;
    }
}
