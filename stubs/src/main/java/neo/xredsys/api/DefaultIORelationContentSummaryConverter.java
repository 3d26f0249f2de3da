/*
 * Stand-in for the content engine's converter of content summaries (related content) to
 * relations from the source object to each summary's linked object.
 */
package neo.xredsys.api;

import java.util.ArrayList;
import java.util.List;

import com.drasatia.domain.ContentSummary;

public class DefaultIORelationContentSummaryConverter implements IORelationContentSummaryConverter {
    private static final DefaultIORelationContentSummaryConverter sInstance =
        new DefaultIORelationContentSummaryConverter();

    public static IORelationContentSummaryConverter getContentSummaryConverter() {
        return sInstance;
    }

    public List<IORelation> convertContentSummaryListToIORelations(IOHashKey pSource,
                                                                   String pRelationType,
                                                                   List<ContentSummary> pSummaries) {
        List<IORelation> relations = new ArrayList<>();
        int priority = 0;
        for (ContentSummary summary : pSummaries) {
            IORelation relation =
                new IORelation(pSource, pRelationType, IOHashKey.valueOf(summary.getContentLink().getHref()));
            relation.addAttribute("type", new Type(Type.ArticleReferenceType, 0, pRelationType));
            relation.addAttribute("priority", Integer.valueOf(priority++));
            relations.add(relation);
        }
        return relations;
    }
}
