/*
 * Stand-in for the content engine's image version manager: a plain reader of the content store's
 * imageVersions, one entry per publication: {"publication":1, "versions":[...]}.
 */
package neo.xredsys.content.multimedia;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.stub.Store;

public class ImageVersionManager {
    private static final ImageVersionManager INSTANCE = new ImageVersionManager();

    public static ImageVersionManager getImageVersionManager() {
        return INSTANCE;
    }

    /** The image versions of the publication in stored order, the original only when asked for. */
    public ImageVersionDef[] getImageVersionDefs(int pPublicationId, boolean pIncludeOriginal) {
        List<ImageVersionDef> definitions = new ArrayList<ImageVersionDef>();
        for (JsonNode entry : Store.get().root().path("imageVersions")) {
            if (entry.path("publication").asInt() == pPublicationId) {
                for (JsonNode version : entry.path("versions")) {
                    ImageVersionDef definition = new ImageVersionDef(version);
                    if (pIncludeOriginal || !definition.isOriginal()) {
                        definitions.add(definition);
                    }
                }
            }
        }
        return definitions.toArray(new ImageVersionDef[definitions.size()]);
    }

    /** The id of the publication's original version, or null. */
    public String getOriginal(int pPublicationId) {
        for (ImageVersionDef definition : getImageVersionDefs(pPublicationId, true)) {
            if (definition.isOriginal()) {
                return definition.getId();
            }
        }
        return null;
    }
}
