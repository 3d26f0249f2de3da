// Stand-in for the maker's component container: base of services the container starts and stops.
package neo.nursery;

import org.apache.log4j.Logger;

public abstract class AbstractNurseryService {

    protected Logger mLogger = Logger.getLogger(getClass());

    private volatile boolean mServiceRunning;

    protected abstract void startService() throws Exception;

    protected abstract void stopService() throws Exception;

    /**
     * Called by the container after the properties are set.
     */
    public void doStartService() throws Exception {
        startService();
        mServiceRunning = true;
    }

    public void doStopService() throws Exception {
        mServiceRunning = false;
        stopService();
    }

    public boolean isServiceRunning() {
        return mServiceRunning;
    }

    public void assertServiceRunning() {
        if (!mServiceRunning) {
            throw new IllegalStateException("Service " + getClass().getName() + " is not running");
        }
    }
}
