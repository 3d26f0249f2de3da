/*
 * Stand-in for the maker's stopword utility: checks a value against the stopword lists of the
 * content store (top-level key "stopwords": entries {"publicationId": n, "words": [...]}, an
 * entry without publicationId applies to every publication). Words match whole and ignoring case.
 */
package com.drasatia.profile.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.fasterxml.jackson.databind.JsonNode;

import neo.xredsys.api.stopword.StopwordOccurrenceInfo;
import neo.xredsys.stub.Store;

public final class StopwordUtil
{
    private StopwordUtil()
    {
    }

    public static StopwordOccurrenceInfo getStopwordOccurrences(String pValue, int pPublicationId)
    {
        List<String> found = new ArrayList<String>();
        if (pValue != null)
        {
            String[] words = pValue.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
            for (JsonNode list : Store.get().root().path("stopwords"))
            {
                if (list.has("publicationId") && list.get("publicationId").asInt() != pPublicationId)
                {
                    continue;
                }
                for (JsonNode stopword : list.path("words"))
                {
                    String word = stopword.asText().toLowerCase(Locale.ROOT);
                    for (String w : words)
                    {
                        if (w.equals(word) && !found.contains(word))
                        {
                            found.add(word);
                        }
                    }
                }
            }
        }
        return new StopwordOccurrenceInfo(found);
    }
}
