/*
 * Stand-in for the content engine's reader of representation definitions: the definitions that a
 * field's representations module names (attribute "definitions", names separated by ","; all of
 * the content store's representationDefinitions when it names none).
 */
package com.drasatia.domain.representation;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.drasatia.module.CanContainModules;
import com.drasatia.module.Module;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import neo.util.article.FieldUtils;
import neo.xredsys.stub.Store;

public class RepresentationDefinitionReader {
    private static final URI NAMESPACE = URI.create("http://xmlns.drasatia.com/2009/representations");

    /** The field's representation definitions; none when it has no representations module. */
    public Representations getRepresentationDefinitions(CanContainModules pField) {
        List<Definition> definitions = new ArrayList<Definition>();
        ObjectNode json = JsonNodeFactory.instance.objectNode();
        Module module = pField.getModule(NAMESPACE, "representations", "type", "image-versions");
        if (module != null) {
            Object names = module.getAttributes().get("definitions");
            List<String> wanted = names == null ? null : Arrays.asList(FieldUtils.getEnumeration(names.toString()));
            Map<String, Definition> read = new HashMap<String, Definition>();
            JsonNode stored = Store.get().root().path("representationDefinitions");
            for (JsonNode definition : stored) {
                String name = definition.path("name").asText();
                if (wanted == null || wanted.contains(name)) {
                    definitions.add(read(name, stored, read));
                    json.set(name, definition);
                }
            }
        }
        return new Representations(definitions, json.toString());
    }

    private Definition read(String pName, JsonNode pStored, Map<String, Definition> pRead) {
        Definition definition = pRead.get(pName);
        if (definition == null) {
            for (JsonNode stored : pStored) {
                if (stored.path("name").asText().equals(pName)) {
                    definition = new Definition(stored, stored.hasNonNull("parent")
                        ? read(stored.path("parent").asText(), pStored, pRead) : null);
                    pRead.put(pName, definition);
                }
            }
        }
        return definition;
    }
}
