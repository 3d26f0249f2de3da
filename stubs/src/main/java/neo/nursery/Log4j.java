// Stand-in for the maker's component container: sets up log4j from log4j.properties on the
// classpath.
package neo.nursery;

import org.apache.log4j.PropertyConfigurator;

public final class Log4j {

    private Log4j() {
    }

    public static void initialize() {
        PropertyConfigurator.configure(Log4j.class.getResource("/log4j.properties"));
    }
}
