/*
 * Stand-in for the content engine's common supertype of stored objects: implemented by the content store's objects.
 */
package neo.xredsys.api;

public interface IOObject {
    int getId();

    int getOwnerPublicationId();

    IOHashKey getHashKey();
}
