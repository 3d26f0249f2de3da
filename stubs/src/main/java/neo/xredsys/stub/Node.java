/*
 * Stand-in for the content engine's persistent rows: helpers that find and read entries of the
 * content store's JSON tree (arrays of objects with an "id").
 */
package neo.xredsys.stub;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.NoSuchObjectException;

public final class Node {
    private Node() {
    }

    /** The entry with that id in the current tree's array, null when none. */
    static JsonNode find(String pPart, int pId) {
        return find(Store.get().root(), pPart, pId);
    }

    static JsonNode find(JsonNode pRoot, String pPart, int pId) {
        return find(pRoot.path(pPart), pId);
    }

    /** The entry with that id in the array, null when none. */
    public static JsonNode find(JsonNode pArray, int pId) {
        for (JsonNode entry : pArray) {
            if (entry.path("id").asInt() == pId) {
                return entry;
            }
        }
        return null;
    }

    /** The entry with that id; NoSuchObjectException when none. */
    static JsonNode get(String pPart, int pId, int pObjectType) {
        JsonNode entry = find(pPart, pId);
        if (entry == null) {
            throw new NoSuchObjectException("No such object in " + pPart, pObjectType, pId);
        }
        return entry;
    }

    static Iterable<JsonNode> all(String pPart) {
        return Store.get().root().path(pPart);
    }

    static String text(JsonNode pNode, String pKey) {
        JsonNode value = pNode.get(pKey);
        return value == null || value.isNull() ? null : value.asText();
    }

    static int[] ids(JsonNode pNode, String pKey) {
        JsonNode list = pNode.path(pKey);
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).asInt();
        }
        return ids;
    }

    static List<String> texts(JsonNode pNode, String pKey) {
        List<String> texts = new ArrayList<>();
        for (JsonNode value : pNode.path(pKey)) {
            texts.add(value.asText());
        }
        return texts;
    }

    /** An ISO-8601 date with or without zone (no zone: local time); null when missing. */
    static Timestamp date(JsonNode pNode, String pKey) {
        String value = text(pNode, pKey);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Timestamp.from(Instant.parse(value));
        } catch (DateTimeParseException e) {
            return Timestamp.valueOf(LocalDateTime.parse(value));
        }
    }
}
