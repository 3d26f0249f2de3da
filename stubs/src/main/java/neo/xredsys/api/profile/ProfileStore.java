/*
 * Part of the stand-in for the content engine's profile storage: lookups of users, profiles and
 * articles in the content store's JSON tree, shared by the profile and sign-in stand-ins.
 */
package neo.xredsys.api.profile;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import neo.xredsys.stub.Node;
import neo.xredsys.stub.Store;

public final class ProfileStore
{
    private ProfileStore()
    {
    }

    /** The entry of the array with that id, or null. */
    public static ObjectNode byId(JsonNode pArray, int pId)
    {
        return (ObjectNode) Node.find(pArray, pId);
    }

    /** The users entry with that user name, or null. */
    public static ObjectNode user(String pUserName)
    {
        for (JsonNode entry : Store.get().root().path("users"))
        {
            if (entry.path("userName").asText("").equals(pUserName))
            {
                return (ObjectNode) entry;
            }
        }
        return null;
    }

    /** The profiles entry of the user, or a missing node when the user has no profile articles. */
    public static JsonNode profile(JsonNode pRoot, int pUserId)
    {
        for (JsonNode entry : pRoot.path("profiles"))
        {
            if (entry.path("user").asInt() == pUserId)
            {
                return entry;
            }
        }
        return MissingNode.getInstance();
    }

    /** One more than the highest id in the arrays. */
    static int nextId(JsonNode... pArrays)
    {
        int max = 0;
        for (JsonNode array : pArrays)
        {
            for (JsonNode entry : array)
            {
                max = Math.max(max, entry.path("id").asInt());
            }
        }
        return max + 1;
    }

    /** Removes the entries of the array whose key equals pId. */
    public static void remove(JsonNode pArray, String pKey, int pId)
    {
        ArrayNode array = (ArrayNode) pArray;
        for (int i = array.size() - 1; i >= 0; i--)
        {
            if (array.get(i).path(pKey).asInt() == pId)
            {
                array.remove(i);
            }
        }
    }

    /** The current time as the content file writes dates. */
    public static String now()
    {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
