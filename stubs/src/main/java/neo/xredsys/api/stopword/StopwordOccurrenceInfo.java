/*
 * Stand-in for the content engine's StopwordOccurrenceInfo: the stopwords found in one value.
 */
package neo.xredsys.api.stopword;

import java.util.List;

public class StopwordOccurrenceInfo
{
    private final List<String> mStopwords;

    public StopwordOccurrenceInfo(List<String> pStopwords)
    {
        mStopwords = pStopwords;
    }

    public boolean isStopwordFound()
    {
        return !mStopwords.isEmpty();
    }

    public String toString()
    {
        return String.valueOf(mStopwords);
    }
}
