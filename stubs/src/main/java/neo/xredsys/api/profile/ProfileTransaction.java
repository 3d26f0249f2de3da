/*
 * Stand-in for the content engine's profile transaction: a lock on one site user's profile that
 * collects changes to the user and its profile articles and writes them into the content store
 * (users, articles, profiles) in one Store.update on commit.
 */
package neo.xredsys.api.profile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import neo.xredsys.api.Article;
import neo.xredsys.api.ArticleTransaction;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.PersonTransaction;
import neo.xredsys.stub.Store;

public class ProfileTransaction
{
    private static final Set<Integer> sLocked = new HashSet<Integer>();

    private int mUserId;
    private boolean mLocked;
    private PersonTransaction mPerson;
    private final List<ArticleTransaction> mArticles = new ArrayList<ArticleTransaction>();
    private final List<Integer> mRemoved = new ArrayList<Integer>();

    /** Locks the profile of the user, or a new profile when pUserId is 0. */
    public ProfileTransaction(int pUserId) throws IllegalOperationException
    {
        synchronized (sLocked)
        {
            if (pUserId > 0 && !sLocked.add(pUserId))
            {
                throw new IllegalOperationException("The profile of user " + pUserId + " is locked");
            }
        }
        mUserId = pUserId;
        mLocked = true;
    }

    public int getId()
    {
        return mUserId;
    }

    public boolean isLocked()
    {
        return mLocked;
    }

    public void release()
    {
        synchronized (sLocked)
        {
            sLocked.remove(mUserId);
        }
        mLocked = false;
    }

    public Article[] getProfileArticles()
    {
        return new Profile(mUserId).getProfileArticles();
    }

    public PersonTransaction newProfilePerson()
    {
        mPerson = new PersonTransaction(0, null);
        return mPerson;
    }

    public PersonTransaction editProfilePerson()
    {
        ObjectNode user = ProfileStore.byId(Store.get().root().path("users"), mUserId);
        mPerson = new PersonTransaction(mUserId, user.path("userName").asText(null));
        return mPerson;
    }

    public ArticleTransaction newProfileArticle(String pArticleTypeName)
    {
        ArticleTransaction article = new ArticleTransaction(0);
        article.getChanges().put("type", pArticleTypeName);
        mArticles.add(article);
        return article;
    }

    public ArticleTransaction editProfileArticle(Article pArticle)
    {
        ArticleTransaction article = new ArticleTransaction(pArticle.getId());
        mArticles.add(article);
        return article;
    }

    public void removeProfileArticle(Article pArticle)
    {
        mRemoved.add(pArticle.getId());
    }

    /** Commits the changes collected so far; a new user gets its id here. */
    public void update() throws IllegalOperationException
    {
        if (mUserId <= 0 && ProfileStore.user(mPerson.getUserName()) != null)
        {
            throw new IllegalOperationException("User " + mPerson.getUserName() + " exists");
        }
        Store.get().update(root -> {
            String now = ProfileStore.now();
            if (mPerson != null)
            {
                ObjectNode user = ProfileStore.byId(root.withArrayProperty("users"), mUserId);
                if (user == null)
                {
                    mUserId = ProfileStore.nextId(root.withArrayProperty("users"), root.withArrayProperty("persons"));
                    user = root.withArrayProperty("users").addObject().put("id", mUserId).put("created", now);
                }
                user.setAll(mPerson.getChanges());
                user.put("lastModified", now);
            }
            JsonNode profile = ProfileStore.profile(root, mUserId);
            if (profile.isMissingNode())
            {
                profile = root.withArrayProperty("profiles").addObject().put("user", mUserId);
            }
            ArrayNode ids = ((ObjectNode) profile).withArrayProperty("articles");
            ArrayNode articles = root.withArrayProperty("articles");
            for (ArticleTransaction change : mArticles)
            {
                ObjectNode article = ProfileStore.byId(articles, change.getId());
                if (article == null)
                {
                    int id = ProfileStore.nextId(articles);
                    article = articles.addObject().put("id", id).put("created", now);
                    ids.add(id);
                }
                article.withObjectProperty("fields").setAll((ObjectNode) change.getChanges().get("fields"));
                article.setAll(change.getChanges().deepCopy().<ObjectNode>without("fields"));
                article.put("lastModified", now);
            }
            for (Integer id : mRemoved)
            {
                ProfileStore.remove(articles, "id", id);
                for (int i = ids.size() - 1; i >= 0; i--)
                {
                    if (ids.get(i).asInt() == id)
                    {
                        ids.remove(i);
                    }
                }
            }
        });
        mPerson = null;
        mArticles.clear();
        mRemoved.clear();
    }
}
