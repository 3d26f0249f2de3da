/*
 * Stand-in for the content engine's pool: implemented over the content store's pools.
 */
package neo.xredsys.api;

public interface Pool extends IOObject {
    Type getType();

    boolean isPreviewPool();

    int getSectionId();
}
