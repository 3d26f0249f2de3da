/*
 * Stand-in for the content engine's loader of relations between stored objects: implemented over the content store.
 */
package neo.xredsys.api;

public interface RelationLoader {
    /** The id of the subsection with that directory name, -1 when none. */
    int getSubSectionByDirectoryName(int pParentSectionId, String pDirectoryName);

    IOHashKey[] getVirtualSectionsForSource(IOHashKey pSourceSectionKey);

    IORelation[] getReferringArticleRelations(ReferenceEntity pEntity, Type pReferenceType);
}
