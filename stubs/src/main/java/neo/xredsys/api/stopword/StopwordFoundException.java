/*
 * Stand-in for the content engine's StopwordFoundException: carries the stopword occurrences
 * found in a form, keyed by property name.
 */
package neo.xredsys.api.stopword;

import java.util.Map;

public class StopwordFoundException extends Exception
{
    private final Map mOccurrences;

    public StopwordFoundException(Map pOccurrences)
    {
        super("Stopwords found in " + pOccurrences.keySet());
        mOccurrences = pOccurrences;
    }

    public Map getStopwordOccurrenceInfo()
    {
        return mOccurrences;
    }
}
