/*
 * An iterable set of cloud tags, with counts of tags and of content items.
 */
package neo.xredsys.presentation;

/**
 * Represent a TagCloud.
 */
public interface TagCloud extends Iterable<PresentationCloudTag> {

    public int getNumberOfTags();
    
    public int getNumberOfContentItems();
}
