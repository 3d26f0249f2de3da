package neo.xredsys.presentation;

import java.util.Comparator;

/**
 * Defines the interface used for providing a Tag cloud based on a given name.
 *
 */
public interface TagCloudProvider {

    /**
     * Returns the TagCloud for specified name
     * @param taggingAdminPath
     *			The path to the Tag cloud in the tagging admin.
     * @return TagCloud
     */
    TagCloud getCloud(String taggingAdminPath);

    /**
     * Returns the TagCloud for specified name sorted according to supplied Comparator
     * @param taggingAdminPath
     *			The path to the Tag cloud in the tagging admin.
     * @param comparator
     *            Used to sort the PresentationCloudTag
     * @return TagCloud
     */
    TagCloud getCloud(String taggingAdminPath, Comparator<PresentationCloudTag> comparator);
}
