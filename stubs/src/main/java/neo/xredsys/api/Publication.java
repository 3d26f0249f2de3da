/*
 * Stand-in for the content engine's publication: implemented over the content store's publications.
 */
package neo.xredsys.api;

public interface Publication extends IOObject {
    String getName();

    /** The feature value for a key, null when unset. */
    String getFeature(String pKey);

    Section getRootSection();
}
