/*
 * Builds image relation adapters for an article. For each image summary, generateVersions fetches
 * the publication's version definitions, creates an adapter for the original version and one
 * adapter per other version, and copies that version map into the original adapter. The fields
 * hold the state of the most recent generateVersions call. Each later call overwrites them, so
 * getDefaultVersion and getVersion describe the last image processed. getImagesFromArticle repeats
 * this for every image summary and collects each original adapter.
 */
package neo.xredsys.presentation;

import com.drasatia.domain.ContentSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import neo.xredsys.api.Article;
import neo.xredsys.content.multimedia.ImageVersionDef;
import neo.xredsys.content.multimedia.ImageVersionManager;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.RelationType;

public class PresentationRelationImageHelper implements Serializable {
    /**
     * Set on each generateVersions call for the given publication.
     */
    private ImageVersionDef[] mVersionDefs;
    /**
     * Keyed by version id and never holds the original version.
     */
    private final Map<String, PresentationRelationImage> mVersionMap = new HashMap<String, PresentationRelationImage>();
    private PresentationRelationImage mOriginalImage;
    /**
     * Null if no definition is marked as original. In that case adapters built from it fail in
     * getPreferredVersion and in the original's getVersionName.
     */
    private ImageVersionDef mOrignalVersionDef;

    public PresentationRelationImage getDefaultVersion() {
        return mOriginalImage;
    }

    public PresentationRelationImage getVersion(List<String> pVersionNames, boolean pFallBackToDefault) {
        for (String lVersionName : pVersionNames) {
            if (mVersionMap.containsKey(lVersionName)) {
                return mVersionMap.get(lVersionName);
            }
        }
        return ((pFallBackToDefault) ? getDefaultVersion() : null);
    }

    private void setOriginalVersion(String pRelationTypeName, ContentSummary pSummary, PresentationLoader pPresentationLoader) {
        // Reset first so that the previous image's original definition does not carry over when no
        // definition is marked original.
        mOrignalVersionDef = null;
        for (ImageVersionDef lVersionDef : mVersionDefs) {
            // If several definitions are marked original, the last one in array order wins.
            if (lVersionDef.isOriginal()) {
                mOrignalVersionDef = lVersionDef;
            }
        }
        // The original adapter uses its definition both as its own version and as the preferred
        // version.
        mOriginalImage = new PresentationRelationImageAdapter(pRelationTypeName, pSummary, mOrignalVersionDef, pPresentationLoader, mOrignalVersionDef);
    }

    ImageVersionManager getImageVersionManager() {
        return ImageVersionManager.getImageVersionManager();
    }

    public void generateVersions(String pRelationTypeName, ContentSummary pSummary, PresentationLoader pPresentationLoader, int pPublicationId) {
        ImageVersionManager lImageVersionManager = getImageVersionManager();
        mVersionDefs = lImageVersionManager.getImageVersionDefs(pPublicationId, true);
        // This must run before populateVersionMap, because every non-original adapter takes
        // mOrignalVersionDef as its preferred version.
        setOriginalVersion(pRelationTypeName, pSummary, pPresentationLoader);
        populateVersionMap(pRelationTypeName, pSummary, pPresentationLoader);
        ((PresentationRelationImageAdapter) mOriginalImage).addVersions(mVersionMap);
    }

    private void populateVersionMap(String pRelationTypeName, ContentSummary pSummary, PresentationLoader pPresentationLoader) {
        for (ImageVersionDef lVersionDef : mVersionDefs) {
            if (lVersionDef.isOriginal())
                continue;
            PresentationRelationImage lImageAdapter = new PresentationRelationImageAdapter(pRelationTypeName, pSummary, lVersionDef, pPresentationLoader, mOrignalVersionDef);
            mVersionMap.put(lVersionDef.getId(), lImageAdapter);
        }
    }

    public List<PresentationRelationImage> getImagesFromArticle(Article pArticle, PresentationLoader pPresentationLoader, int pPublicationId) {
        // Result order follows the relation type order, then the summary order within each
        // relation.
        List<PresentationRelationImage> images = new ArrayList<PresentationRelationImage>();
        List<String> relationTypeNames = getRelationTypeNames(pArticle.getArticleType());
        // The LinkedHashMap keeps relation types in declaration order; a repeated relation name
        // keeps its first position but takes the summaries from its last lookup.
        Map<String, List<ContentSummary>> relationMap = new LinkedHashMap<String, List<ContentSummary>>();
        for (String relationName : relationTypeNames) {
            List<ContentSummary> summaryList = pArticle.getContentSummaries(relationName);
            relationMap.put(relationName, summaryList);
        }
        for (Map.Entry<String, List<ContentSummary>> entry : relationMap.entrySet()) {
            for (ContentSummary summary : entry.getValue()) {
                String contentType = summary.getDescriptor().getContentType();
                // Comparing from the literal side means a null content type is simply skipped;
                // summaries that are not images add nothing.
                if ("image".equals(contentType)) {
                    generateVersions(entry.getKey(), summary, pPresentationLoader, pPublicationId);
                    // Each image adds its freshly built original-version adapter, which already
                    // carries a copy of that image's version map.
                    images.add(getDefaultVersion());
                }
            }
        }
        return images;
    }

    private List<String> getRelationTypeNames(ArticleType articleType) {
        List<String> relationTypeNames = new ArrayList<String>();
        RelationType[] relationTypes = articleType.getRelationTypes();
        for (RelationType relationType : relationTypes) {
            relationTypeNames.add(relationType.getName());
        }
        // An article type that declares no relation types is still searched under "RELATED".
        if (relationTypeNames.isEmpty()) {
            relationTypeNames.add("RELATED");
        }
        return relationTypeNames;
    }
}
