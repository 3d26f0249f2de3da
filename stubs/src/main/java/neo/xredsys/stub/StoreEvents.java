/*
 * Stand-in for the content engine's event source: compares the content store's old and new
 * content on every change (an article's entries in the tags block count as its content) and hands
 * the resulting IOEvents to its receivers (the EventManager and the event collector).
 */
package neo.xredsys.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import neo.xredsys.api.IOEvent;
import neo.xredsys.api.IOHashKey;

public final class StoreEvents {
    private static final String[] PARTS = {"articles", "sections", "pools", "entities", "persons", "users"};
    private static final int[] OBJECT_TYPES = {1, 2, 3, 5, 9, 9};
    private static StoreEvents sInstance;

    private final List<Consumer<IOEvent>> mReceivers = new CopyOnWriteArrayList<>();

    private StoreEvents() {
        Store.get().addListener(this::changed);
    }

    public static synchronized StoreEvents get() {
        if (sInstance == null) {
            sInstance = new StoreEvents();
        }
        return sInstance;
    }

    public void addReceiver(Consumer<IOEvent> pReceiver) {
        mReceivers.add(pReceiver);
    }

    private void changed(JsonNode pOld, JsonNode pNew) {
        for (IOEvent event : diff(pOld, pNew)) {
            for (Consumer<IOEvent> receiver : mReceivers) {
                receiver.accept(event);
            }
        }
    }

    static List<IOEvent> diff(JsonNode pOld, JsonNode pNew) {
        List<IOEvent> events = new ArrayList<>();
        Map<Integer, Set<String>> oldTags = tagsByArticle(pOld);
        Map<Integer, Set<String>> newTags = tagsByArticle(pNew);
        for (int i = 0; i < PARTS.length; i++) {
            String part = PARTS[i];
            Map<Integer, JsonNode> olds = byId(pOld.path(part));
            Map<Integer, JsonNode> news = byId(pNew.path(part));
            for (Map.Entry<Integer, JsonNode> entry : news.entrySet()) {
                JsonNode old = olds.get(entry.getKey());
                JsonNode now = entry.getValue();
                IOHashKey key = new IOHashKey(OBJECT_TYPES[i], entry.getKey(), now.path("publication").asInt());
                if (old == null) {
                    events.add(new StoreEvent(1, key, null, part, now));
                    relations(events, part, key, null, now);
                } else {
                    boolean tagged = part.equals("articles")
                            && !Objects.equals(oldTags.get(entry.getKey()), newTags.get(entry.getKey()));
                    if (old.equals(now) && !tagged) {
                        continue;
                    }
                    if (!old.path("state").equals(now.path("state"))) {
                        events.add(new StoreEvent(4, key, null, part, now));
                    }
                    if (tagged || !withoutState(old).equals(withoutState(now))) {
                        events.add(new StoreEvent(3, key, null, part, now));
                    }
                    relations(events, part, key, old, now);
                }
            }
            for (Map.Entry<Integer, JsonNode> entry : olds.entrySet()) {
                if (!news.containsKey(entry.getKey())) {
                    JsonNode old = entry.getValue();
                    IOHashKey key = new IOHashKey(OBJECT_TYPES[i], entry.getKey(), old.path("publication").asInt());
                    relations(events, part, key, old, null);
                    events.add(new StoreEvent(2, key, null, part, old));
                }
            }
            if (part.equals("sections")) {
                parentEvents(events, olds, news);
            }
        }
        return events;
    }

    /**
     * A section whose sub sections changed (one created, deleted or moved) answers getSubSections
     * differently, so it is reported modified (3) unless it already is.
     */
    private static void parentEvents(List<IOEvent> pEvents, Map<Integer, JsonNode> pOlds, Map<Integer, JsonNode> pNews) {
        Set<Integer> ids = new LinkedHashSet<>(pNews.keySet());
        ids.addAll(pOlds.keySet());
        Set<Integer> parents = new LinkedHashSet<>();
        for (Integer id : ids) {
            int oldParent = pOlds.containsKey(id) ? pOlds.get(id).path("parent").asInt() : 0;
            int newParent = pNews.containsKey(id) ? pNews.get(id).path("parent").asInt() : 0;
            if (oldParent != newParent) {
                parents.add(oldParent);
                parents.add(newParent);
            }
        }
        for (Integer id : parents) {
            JsonNode old = pOlds.get(id);
            JsonNode now = pNews.get(id);
            if (old != null && now != null && withoutState(old).equals(withoutState(now))) {
                IOHashKey key = new IOHashKey(2, id, now.path("publication").asInt());
                pEvents.add(new StoreEvent(3, key, null, "sections", now));
            }
        }
    }

    /**
     * Relation added (101) and removed (102) events: an article's relations (entity relations are
     * told from the entity's side), its sections (told from the section's side) and a pool's articles.
     */
    private static void relations(List<IOEvent> pEvents, String pPart, IOHashKey pKey, JsonNode pOld, JsonNode pNew) {
        if (!pPart.equals("articles") && !pPart.equals("pools")) {
            return;
        }
        Set<IOHashKey> olds = related(pPart, pKey, pOld);
        Set<IOHashKey> news = related(pPart, pKey, pNew);
        for (IOHashKey key : news) {
            if (!olds.contains(key)) {
                pEvents.add(relationEvent(101, pPart, pKey, key, pNew));
            }
        }
        for (IOHashKey key : olds) {
            if (!news.contains(key)) {
                pEvents.add(relationEvent(102, pPart, pKey, key, pOld));
            }
        }
    }

    private static IOEvent relationEvent(int pType, String pPart, IOHashKey pKey, IOHashKey pOther, JsonNode pNode) {
        int otherType = pOther.getObjectType();
        if (pPart.equals("articles") && (otherType == 2 || otherType == 5)) {
            String part = otherType == 2 ? "sections" : "entities";
            JsonNode other = Node.find(part, pOther.getObjectId());
            return new StoreEvent(pType, pOther, pKey, part, other == null ? pNode : other);
        }
        return new StoreEvent(pType, pKey, pOther, pPart, pNode);
    }

    private static Set<IOHashKey> related(String pPart, IOHashKey pKey, JsonNode pNode) {
        Set<IOHashKey> keys = new LinkedHashSet<>();
        if (pNode == null) {
            return keys;
        }
        int publication = pKey.getPublicationId();
        if (pPart.equals("pools")) {
            for (int id : Node.ids(pNode, "articles")) {
                keys.add(new IOHashKey(1, id, publication));
            }
            return keys;
        }
        if (pNode.path("homeSection").asInt() > 0) {
            keys.add(new IOHashKey(2, pNode.path("homeSection").asInt(), publication));
        }
        for (int id : Node.ids(pNode, "sections")) {
            keys.add(new IOHashKey(2, id, publication));
        }
        for (JsonNode relation : pNode.path("relations")) {
            int type = relation.has("article") ? 1 : relation.has("person") ? 9 : 5;
            int id = relation.path(type == 1 ? "article" : type == 9 ? "person" : "entity").asInt();
            keys.add(new IOHashKey(type, id, publication));
        }
        return keys;
    }

    /** Each article's entries in the "tags" block, as tag id and content entry. */
    private static Map<Integer, Set<String>> tagsByArticle(JsonNode pRoot) {
        Map<Integer, Set<String>> tags = new HashMap<>();
        for (JsonNode tag : pRoot.path("tags")) {
            for (JsonNode content : tag.path("content")) {
                tags.computeIfAbsent(content.path("article").asInt(), k -> new HashSet<>())
                        .add(tag.path("id").asText() + content);
            }
        }
        return tags;
    }

    private static Map<Integer, JsonNode> byId(JsonNode pList) {
        Map<Integer, JsonNode> map = new LinkedHashMap<>();
        for (JsonNode entry : pList) {
            map.put(entry.path("id").asInt(), entry);
        }
        return map;
    }

    private static JsonNode withoutState(JsonNode pNode) {
        ObjectNode copy = ((ObjectNode) pNode).deepCopy();
        copy.remove("state");
        return copy;
    }
}
