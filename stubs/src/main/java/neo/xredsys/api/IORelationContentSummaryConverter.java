/*
 * Stand-in for the content engine's converter of content summaries to relations.
 */
package neo.xredsys.api;

import java.util.List;

import com.drasatia.domain.ContentSummary;

public interface IORelationContentSummaryConverter {
    List<IORelation> convertContentSummaryListToIORelations(IOHashKey pSource, String pRelationType,
                                                            List<ContentSummary> pSummaries);
}
