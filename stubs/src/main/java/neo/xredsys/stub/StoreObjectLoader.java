/*
 * Stand-in for the content engine's object loader: loads publications, sections, articles,
 * pools, persons, users and entities from the content store. Unknown objects give
 * NoSuchObjectException.
 */
package neo.xredsys.stub;

import java.net.URI;

import com.fasterxml.jackson.databind.JsonNode;

import neo.nursery.GlobalBus;

import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Person;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.User;

public class StoreObjectLoader implements ObjectLoader {
    /** Starts the search server over the store's tags, the component at that path; a failure is only logged. */
    public void setSearchServer(String pPath) {
        GlobalBus.lookupSafe(pPath);
    }

    public Article getArticle(int pArticleId) {
        return StoreArticle.get(pArticleId);
    }

    /** The article; its sections tell where it shows in other publications. */
    public Article getArticle(int pArticleId, int pPublicationId) {
        return StoreArticle.get(pArticleId);
    }

    /** The article of the publication with that relative URI (a leading "/" is ignored). */
    public Article getArticleByUrl(String pRelativeUrl, int pPublicationId) {
        String url = pRelativeUrl.startsWith("/") ? pRelativeUrl.substring(1) : pRelativeUrl;
        for (JsonNode node : Node.all("articles")) {
            StoreArticle article = new StoreArticle(node);
            if (article.getOwnerPublicationId() == pPublicationId) {
                for (URI uri : article.getRelativeURIs()) {
                    if (uri.toString().equals(url)) {
                        return article;
                    }
                }
            }
        }
        throw new NoSuchObjectException("No article with relative URL " + pRelativeUrl
                                        + " in publication " + pPublicationId);
    }

    public Section getSection(int pSectionId) {
        return StoreSection.get(pSectionId);
    }

    /** The section having that host URL ("http://host"), preferring the publication's own. */
    public Section getSectionByUrl(String pUrl, int pPublicationId) {
        Section found = null;
        for (JsonNode node : Node.all("sections")) {
            for (String hostUrl : Node.texts(node, "hostUrls")) {
                if (hostUrl.equalsIgnoreCase(pUrl) && (found == null || node.path("publication").asInt() == pPublicationId)) {
                    found = StoreSection.of(node);
                }
            }
        }
        if (found == null) {
            throw new NoSuchObjectException("No section with URL " + pUrl);
        }
        return found;
    }

    /** The id of the publication's section with that alias, -1 when none. */
    public int getSectionIdByURIAlias(int pPublicationId, URI pRelativeAlias) {
        for (JsonNode node : Node.all("sections")) {
            if (node.path("publication").asInt() == pPublicationId
                && Node.texts(node, "aliases").contains(pRelativeAlias.toString())) {
                return node.path("id").asInt();
            }
        }
        return -1;
    }

    public Publication getPublication(String pName) {
        for (JsonNode node : Node.all("publications")) {
            if (node.path("name").asText().equals(pName)) {
                return new StorePublication(node);
            }
        }
        throw new NoSuchObjectException("The publication named " + pName + " did not exist");
    }

    public Publication getPublicationById(int pId) {
        return new StorePublication(Node.get("publications", pId, 0));
    }

    /** The pool; with a publication id > 0 it must belong to that publication. */
    public Pool getPool(int pPoolId, int pPublicationId) {
        Pool pool = StorePool.get(pPoolId);
        if (pPublicationId > 0 && pool.getOwnerPublicationId() != pPublicationId) {
            throw new NoSuchObjectException("Pool not in publication " + pPublicationId, 3, pPoolId);
        }
        return pool;
    }

    public AgreementInfo getAgreementInfo(int pId) {
        return StoreAgreement.get(pId);
    }

    public Person getPerson(int pId) {
        return StorePerson.get(pId);
    }

    public IOObject getObject(IOHashKey pKey) {
        int id = pKey.getObjectId();
        switch (pKey.getObjectType()) {
            case 1:
                return StoreArticle.get(id);
            case 2:
                return StoreSection.get(id);
            case 3:
                return StorePool.get(id);
            case 5:
                return new StoreEntity(Node.get("entities", id, 5));
            case 9:
                return StorePerson.get(id);
            default:
                throw new NoSuchObjectException("Unsupported object type", pKey.getObjectType(), id);
        }
    }

    public User getUser(int pUserId, int pPublicationId) {
        return new StoreUser(Node.get("users", pUserId, 9));
    }

    public User getUser(String pUserName) {
        return getUser(pUserName, -1);
    }

    /** The user with that user name (in that publication when the id is > 0). */
    public User getUser(String pUserName, int pPublicationId) {
        for (JsonNode node : Node.all("users")) {
            if (node.path("userName").asText().equals(pUserName)
                && (pPublicationId <= 0 || node.path("publication").asInt() == pPublicationId)) {
                return new StoreUser(node);
            }
        }
        throw new NoSuchObjectException("No user named " + pUserName);
    }

    /** True when the token is the stored preview token of the article or pool. */
    public boolean isTokenValid(IOObject pObject, String pPreviewToken) {
        String part = pObject instanceof Article ? "articles" : pObject instanceof Pool ? "pools" : null;
        JsonNode node = part == null ? null : Node.find(part, pObject.getId());
        return pPreviewToken != null && node != null && pPreviewToken.equals(Node.text(node, "previewToken"));
    }
}
