/*
 * Base for presentation managers: subclasses build objects into their cache, and refresh, the
 * update callback, just rebuilds the one given.
 */
package neo.xredsys.presentation;

import neo.util.cache.Cache;

import org.apache.log4j.Logger;

public abstract class PresentationManager implements UpdatePresentationObject.Callback {

    protected final Logger mLogger = Logger.getLogger( getClass() );

    protected abstract void createPresentationObject(int pObjectId);
    protected abstract Cache getCache();

    public void refresh(int pObjectId){
        createPresentationObject( pObjectId );
    }
}
