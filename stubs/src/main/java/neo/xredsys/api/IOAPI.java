/*
 * Stand-in for the content engine's API entry point: hands out the loaders over the content store.
 */
package neo.xredsys.api;

import neo.xredsys.api.profile.ProfileLoader;
import neo.xredsys.stub.StoreObjectLoader;
import neo.xredsys.stub.StoreRelationLoader;
import neo.xredsys.stub.StoreTypeManager;

public final class IOAPI {
    private static final IOAPI sInstance = new IOAPI();

    private final ObjectLoader mObjectLoader = new StoreObjectLoader();
    private final RelationLoader mRelationLoader = new StoreRelationLoader();
    private final TypeManager mTypeManager = new StoreTypeManager();
    private final ProfileLoader mProfileLoader = new ProfileLoader();

    private IOAPI() {
    }

    public static IOAPI getAPI() {
        return sInstance;
    }

    public ObjectLoader getObjectLoader() {
        return mObjectLoader;
    }

    public RelationLoader getRelationLoader() {
        return mRelationLoader;
    }

    public TypeManager getTypeManager() {
        return mTypeManager;
    }

    public ProfileLoader getProfileLoader() {
        return mProfileLoader;
    }
}
