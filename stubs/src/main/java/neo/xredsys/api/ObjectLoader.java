/*
 * Stand-in for the content engine's loader of stored objects: implemented over the content store.
 */
package neo.xredsys.api;

import java.net.URI;

public interface ObjectLoader {
    Article getArticle(int pArticleId);

    Article getArticle(int pArticleId, int pPublicationId);

    Article getArticleByUrl(String pRelativeUrl, int pPublicationId);

    Section getSection(int pSectionId);

    Section getSectionByUrl(String pUrl, int pPublicationId);

    int getSectionIdByURIAlias(int pPublicationId, URI pRelativeAlias);

    Publication getPublication(String pName);

    Publication getPublicationById(int pId);

    Pool getPool(int pPoolId, int pPublicationId);

    AgreementInfo getAgreementInfo(int pId);

    Person getPerson(int pId);

    IOObject getObject(IOHashKey pKey);

    User getUser(int pUserId, int pPublicationId);

    User getUser(String pUserName);

    User getUser(String pUserName, int pPublicationId);

    boolean isTokenValid(IOObject pObject, String pPreviewToken);
}
