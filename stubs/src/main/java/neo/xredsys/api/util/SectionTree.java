/*
 * Stand-in for the content engine's section tree of a publication (handed to templates).
 */
package neo.xredsys.api.util;

import neo.xredsys.api.Publication;

public class SectionTree {
    private final Publication mPublication;

    public SectionTree(Publication pPublication) {
        mPublication = pPublication;
    }
}
