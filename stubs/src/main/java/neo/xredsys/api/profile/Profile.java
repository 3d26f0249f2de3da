/*
 * Stand-in for the content engine's profile: a site user together with its profile articles,
 * read from the content store on every call (the "profiles" block lists each user's articles:
 * {"user": 400, "articles": [150, 151]}).
 */
package neo.xredsys.api.profile;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.Article;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Person;
import neo.xredsys.stub.Store;

public class Profile
{
    private final int mUserId;

    public Profile(int pUserId)
    {
        mUserId = pUserId;
    }

    public Person getProfilePerson()
    {
        return IOAPI.getAPI().getObjectLoader().getUser(mUserId, -1);
    }

    public Article[] getProfileArticles()
    {
        JsonNode ids = ProfileStore.profile(Store.get().root(), mUserId).path("articles");
        Article[] articles = new Article[ids.size()];
        for (int i = 0; i < articles.length; i++)
        {
            articles[i] = IOAPI.getAPI().getObjectLoader().getArticle(ids.get(i).asInt());
        }
        return articles;
    }
}
