// Stand-in for the maker's utility library: a bus terminal that ignores what it receives.
package neo.util.bus;

public class NopTerminal {

    public String getName() {
        return getClass().getName();
    }

    public void acceptPayload(Payload pPayload) {
    }
}
