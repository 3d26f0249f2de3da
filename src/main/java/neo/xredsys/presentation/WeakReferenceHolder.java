package neo.xredsys.presentation;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.ref.WeakReference;

import neo.util.collection.AbstractFetcher;
import neo.util.collection.Fetcher;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Improvement of the JDK WeakReference so that the object is reloaded.
 * <br/>
 * Only objects of type {@link IOObject}, {@link PresentationSection}, {@link PresentationArticle}
 * and {@link IOHashKey} is currently supported.
 */
public class WeakReferenceHolder implements Serializable {

    protected transient Logger mLogger = Logger.getLogger(getClass());


    /**
     * Transient, so readResolve sets an empty reference and the first get after deserialization
     * fetches again.
     */
    private transient WeakReference mReference;
    private final int mObjectId;
    private final int mPublicationId;
    /**
     * Not transient, so serializing a holder also serializes the fetcher.
     */
    private final Fetcher mFetcher;

    public WeakReferenceHolder(int pObjectId, int pPublicationId, AbstractFetcher pFetcher) {
        Validate.notNull(pFetcher, "Fetcher may not be null");
        mFetcher = pFetcher;
        // Empty from the start, so the first get always goes to the fetcher.
        mReference = new WeakReference(null);
        mObjectId = pObjectId;
        mPublicationId = pPublicationId;
    }


    /**
     * The fetcher is not checked here. Unsupported referent types throw an exception.
     */
    public WeakReferenceHolder(Object referent,AbstractFetcher pFetcher) {
        mFetcher = pFetcher;
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Creating WeakReferenceHolder; Object:" + referent);
        }
        mReference = new WeakReference(referent);
        if (referent instanceof IOObject) {
            mObjectId = ((IOObject)referent).getId();
            mPublicationId = ((IOObject)referent).getOwnerPublicationId();
        } else if (referent instanceof IOHashKey) {
            mObjectId = ((IOHashKey)referent).getObjectId();
            mPublicationId = ((IOHashKey)referent).getPublicationId();
        } else if (referent instanceof PresentationArticle) {
            mObjectId = ((PresentationArticle)referent).getArticleId();
            mPublicationId = ((PresentationArticle)referent).getPublicationId();
        } else if (referent instanceof PresentationSection) {
            mObjectId = ((PresentationSection)referent).getId();
            mPublicationId = ((PresentationSection)referent).getPublicationId();
        } else if (referent == null) {
            // A null referent gets -1 ids, so get will ask the fetcher for id -1.
            mObjectId = -1;
            mPublicationId = -1;
        } else {
            throw new IllegalArgumentException("The implementation of WeakReferenceHolder do not support this object:" + referent.getClass() + ". For more information see the javadoc.");
        }
    }

    /**
     * The local strong reference keeps the referent alive between the check and the return.
     * Reloading uses only the object id, and the result is held just weakly, so it may be fetched
     * again later.
     */
    public Object get() {
        final Object o = mReference.get();
        if (o != null) {
            return o;
        }
        final Object loadedObject = mFetcher.get(mObjectId);
        mReference = new WeakReference(loadedObject);
        return loadedObject;
    }

    private Object readResolve() throws ObjectStreamException {
        // readResolve is invoked if the instance already has been deserialized, 
        // before the instance is returned to the caller.
        // It's perfectly legal to set mReference to a new WeakReference pointing to null
        // it will never be GCd as long as this WeakReferenceHolder is reachable
        mReference = new WeakReference(null);
        // The logger is transient and would be null after deserialization.
        mLogger = Logger.getLogger(getClass());
        return this;
    }

    public int getObjectId() {
        return mObjectId;
    }

    public int getOwnerPublicationId() {
        return mPublicationId;
    }
}
