/*
 * Stand-in for the content engine's server configuration: a bean configured in the global bus
 * (component "/ServerConfig").
 */
package neo.xredsys.config;

public class ServerConfig {
    private String mApplicationBusConfigurationRoot;
    private String mArticlePagePrefix;
    private String mArticlePageSuffix;

    public String getApplicationBusConfigurationRoot() {
        return mApplicationBusConfigurationRoot;
    }

    public void setApplicationBusConfigurationRoot(String pRoot) {
        mApplicationBusConfigurationRoot = pRoot;
    }

    public String getArticlePagePrefix() {
        return mArticlePagePrefix;
    }

    public void setArticlePagePrefix(String pPrefix) {
        mArticlePagePrefix = pPrefix;
    }

    public String getArticlePageSuffix() {
        return mArticlePageSuffix;
    }

    public void setArticlePageSuffix(String pSuffix) {
        mArticlePageSuffix = pSuffix;
    }
}
