/*
 * Stand-in for the content engine's layout group definition manager: a plain reader of the
 * content store's layouts (an entry without "publication" belongs to every publication).
 */
package neo.xredsys.content.layout;

import java.util.LinkedHashMap;
import java.util.Map;

import com.drasatia.domain.index.GroupDescriptor;
import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.stub.Store;

public class LayoutGroupDefinitionManager {

    /** The group definitions of the publication, keyed by group type name. */
    public Map<String, GroupDescriptor> getLayoutGroupDescriptors(int pPublicationId) {
        Map<String, GroupDescriptor> descriptors = new LinkedHashMap<String, GroupDescriptor>();
        for (JsonNode layout : Store.get().root().path("layouts")) {
            if (!layout.has("publication") || layout.path("publication").asInt() == pPublicationId) {
                descriptors.put(layout.path("name").asText(), new GroupDescriptor(layout));
            }
        }
        return descriptors;
    }
}
