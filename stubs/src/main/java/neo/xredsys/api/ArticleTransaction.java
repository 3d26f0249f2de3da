/*
 * Stand-in for the content engine's article transaction: collects changes to one (profile)
 * article, which the profile transaction writes into the content store's articles on commit.
 */
package neo.xredsys.api;

import java.util.Locale;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class ArticleTransaction
{
    private final int mId;
    private final ObjectNode mChanges = JsonNodeFactory.instance.objectNode();

    /** pId 0 for an article not stored yet. */
    public ArticleTransaction(int pId)
    {
        mId = pId;
        mChanges.putObject("fields");
    }

    /** The changed keys of the articles entry; changed fields under "fields". */
    public ObjectNode getChanges()
    {
        return mChanges;
    }

    public int getId()
    {
        return mId;
    }

    public void setState(Type pState)
    {
        mChanges.put("state", pState.getName());
    }

    public void setType(Type pType)
    {
        mChanges.put("type", pType.getName());
    }

    public void setHomeSection(Section pSection)
    {
        mChanges.put("homeSection", pSection.getId());
    }

    public void setOwnerPublicationId(int pPublicationId)
    {
        mChanges.put("publication", pPublicationId);
    }

    /** Field names are stored upper-case, as the content file keeps them. */
    public void setElementText(String pField, String pValue)
    {
        ((ObjectNode) mChanges.get("fields")).put(pField.toUpperCase(Locale.ROOT), pValue);
    }
}
