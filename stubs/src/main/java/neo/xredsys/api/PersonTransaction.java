/*
 * Stand-in for the content engine's person transaction: collects changes to a site user, which
 * the profile transaction writes into the content store's users entry on commit.
 */
package neo.xredsys.api;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class PersonTransaction
{
    private final int mId;
    private final String mUserName;
    private final ObjectNode mChanges = JsonNodeFactory.instance.objectNode();

    /** pId 0 and pUserName null for a user not stored yet. */
    public PersonTransaction(int pId, String pUserName)
    {
        mId = pId;
        mUserName = pUserName;
    }

    /** The changed keys of the users entry. */
    public ObjectNode getChanges()
    {
        return mChanges;
    }

    public int getId()
    {
        return mId;
    }

    public String getUserName()
    {
        return mChanges.has("userName") ? mChanges.get("userName").asText() : mUserName;
    }

    public void setUserName(String pUserName)
    {
        mChanges.put("userName", pUserName);
    }

    public void setFirstName(String pFirstName)
    {
        mChanges.put("firstName", pFirstName);
    }

    public void setSurName(String pSurName)
    {
        mChanges.put("surName", pSurName);
    }

    public void setPhoneMobile(String pPhoneMobile)
    {
        mChanges.put("phoneMobile", pPhoneMobile);
    }

    public void setPhonePrivate(String pPhonePrivate)
    {
        mChanges.put("phonePrivate", pPhonePrivate);
    }

    public void setAddress(String pAddress)
    {
        mChanges.put("address", pAddress);
    }

    public void setEmailAddress(String pEmailAddress)
    {
        mChanges.put("emailAddress", pEmailAddress);
    }

    public void setOccupation(String pOccupation)
    {
        mChanges.put("occupation", pOccupation);
    }

    public void setPostNumber(String pPostNumber)
    {
        mChanges.put("postNumber", pPostNumber);
    }

    public void setPostPlace(String pPostPlace)
    {
        mChanges.put("postPlace", pPostPlace);
    }

    public void setPhoneWorkDirect(String pPhoneWorkDirect)
    {
        mChanges.put("phoneWorkDirect", pPhoneWorkDirect);
    }

    public void setDescription(String pDescription)
    {
        mChanges.put("description", pDescription);
    }

    public void setOwnerPublicationId(int pPublicationId)
    {
        mChanges.put("publication", pPublicationId);
    }
}
