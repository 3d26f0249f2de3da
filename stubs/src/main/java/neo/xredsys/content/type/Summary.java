/*
 * Stand-in for the content engine's summary of an article type: the fields (and the relation
 * types whose summaries are included) that make up a content summary of an article.
 */
package neo.xredsys.content.type;

import java.util.List;

public class Summary {
    private final List<Field> mFields;
    private final List<String> mRelations;

    public Summary(List<Field> pFields, List<String> pRelations) {
        mFields = pFields;
        mRelations = pRelations;
    }

    public List<Field> getFields() {
        return mFields;
    }

    /** Names of the relation types whose content summaries belong to the summary. */
    public List<String> getRelations() {
        return mRelations;
    }
}
