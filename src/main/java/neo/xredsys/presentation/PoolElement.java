package neo.xredsys.presentation;

import com.drasatia.presentation.ThreadLocalPresentationLoader;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Serializable. The logger is transient and re-created in readResolve.
 */
public final class PoolElement implements Serializable {
    protected transient Logger mLogger = Logger.getLogger(getClass());

    private final String mLayoutName;
    private final String mLayoutFileName;
    private final int mArticleId;
    private final String mElementName;

    /**
     *
     * @param pElementName the name of the element.
     * @param pLayoutName the name of the layout to use for the pool element.
     * @param pLayoutFileName the filename of the layout to use. A leading "/" is added if missing.
     * @param pArticleId the id of the article in the element, or a value of 0 or less for none.
     */
    public PoolElement(String pElementName, String pLayoutName, String pLayoutFileName, int pArticleId) {
        mElementName = pElementName;
        mLayoutName = pLayoutName;
        mArticleId = pArticleId;

        // A null file name throws NullPointerException. For example, "layouts/a.jsp" is stored as
        // "/layouts/a.jsp".
        if (pLayoutFileName.startsWith("/")) {
            mLayoutFileName = pLayoutFileName;
        } else {
            mLayoutFileName = "/" + pLayoutFileName;
        }

        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Constructed new element in pool: " + toString());
        }
    }

    public PoolElement(String pElementName, String pLayoutName, String pLayoutFileName) {
        // -1 marks an element with no article.
        this(pElementName, pLayoutName, pLayoutFileName, - 1);
    }

    public String getLayoutFileName() {
        return mLayoutFileName;
    }

    public String getLayoutName() {
        return mLayoutName;
    }

    public PresentationArticle getArticle(int pPublicationId) {
        // Ids of 0 or less return null without touching the thread-local loader.
        if (mArticleId <= 0) {
            return null;
        }

        // The article is resolved at call time, so a presentation loader must be installed on the
        // current thread.
        return ThreadLocalPresentationLoader.getPresentationLoader().getArticle(mArticleId, pPublicationId);
    }

    public String getElementName() {
        return mElementName;
    }

    @Override
    public String toString() {
        return "[Pool Element: element=" + mElementName +
                "; layout=" + mLayoutName +
                "; filename=" + mLayoutFileName +
                "; article=" + mArticleId + "]";
    }

    /**
     * Deserialization leaves transient fields null, so the logger is re-created here.
     */
    private Object readResolve() throws ObjectStreamException {
        mLogger = Logger.getLogger(getClass());

        return this;
    }
}
