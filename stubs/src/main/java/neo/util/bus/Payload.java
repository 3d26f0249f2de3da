// Stand-in for the maker's utility library: a message sent over the component bus.
package neo.util.bus;

public class Payload {

    private final String mType;

    public Payload(String pType) {
        mType = pType;
    }

    public String getType() {
        return mType;
    }
}
