// Stand-in for the maker's utility library: a broadcast message bus inside the process.
package neo.util.bus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Every payload sent is handed to every registered terminal, in the sender's thread.
 */
public class ComponentBus {

    private final Logger mLogger = Logger.getLogger(getClass());

    private final List<NopTerminal> mTerminals = new CopyOnWriteArrayList<NopTerminal>();

    public void registerTerminal(NopTerminal pTerminal) {
        mTerminals.add(pTerminal);
    }

    public void unregisterTerminal(NopTerminal pTerminal) {
        mTerminals.remove(pTerminal);
    }

    /**
     * A terminal that fails is logged; the others still get the payload.
     */
    public void sendPayload(Payload pPayload) {
        for (NopTerminal terminal : mTerminals) {
            try {
                terminal.acceptPayload(pPayload);
            } catch (RuntimeException e) {
                mLogger.error("Terminal " + terminal.getName() + " failed on " + pPayload.getType(), e);
            }
        }
    }
}
