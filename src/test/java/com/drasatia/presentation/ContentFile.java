package com.drasatia.presentation;

import java.util.function.Consumer;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import neo.xredsys.stub.Node;

/** Edits Webapp.CONTENT as an editor would, and waits for the pages to follow. */
final class ContentFile
{
    private static final ObjectMapper JSON = new ObjectMapper ();

    private ContentFile ()
    {
    }

    /** Rewrites the content file with pChange applied; the store re-reads it and fires events. */
    static void edit (Consumer<ObjectNode> pChange) throws Exception
    {
        Webapp.port ();
        ObjectNode root = (ObjectNode) JSON.readTree (Webapp.CONTENT);
        pChange.accept (root);
        JSON.writeValue (Webapp.CONTENT, root);
    }

    /** The entry with id pId of the content part pPart ("articles", "sections", ...). */
    static ObjectNode find (ObjectNode pRoot, String pPart, int pId)
    {
        JsonNode node = Node.find (pRoot.path (pPart), pId);
        if (node == null)
        {
            throw new IllegalArgumentException (pPart + " " + pId);
        }
        return (ObjectNode) node;
    }

    /** GETs pPath until pDone holds or 15 s have passed; answers the last response. */
    static Webapp.Response await (String pPath, Predicate<Webapp.Response> pDone) throws Exception
    {
        long end = System.currentTimeMillis () + 15000;
        Webapp.Response response = Webapp.get (pPath);
        while (!pDone.test (response) && System.currentTimeMillis () < end)
        {
            Thread.sleep (200);
            response = Webapp.get (pPath);
        }
        return response;
    }

    static Predicate<Webapp.Response> shows (String pText)
    {
        return r -> text (r).contains (pText);
    }

    static String text (Webapp.Response pResponse)
    {
        try
        {
            return pResponse.body ();
        }
        catch (java.io.IOException e)
        {
            throw new IllegalStateException (e);
        }
    }
}
