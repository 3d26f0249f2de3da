package neo.xredsys.presentation;

import java.io.Serializable;

public interface PresentationRepresentation extends Serializable {
    /**
     * @return the name of this representation
     */
    String getName();

    /**
     * @return the URI needed to locate and serve this named representation.
     */
    String getHref();

    /**
     * Two size pairs: this representation's own size and its source's size.
     */
    int getWidth();
    int getHeight();
    int getSourceWidth();
    int getSourceHeight();
}
