/*
 * Stand-in for the content engine's IllegalOperationException: the checked exception of a
 * refused change (a failed create, update or lock of a profile).
 */
package neo.xredsys.api;

public class IllegalOperationException extends Exception
{
    public IllegalOperationException(String pMessage)
    {
        super(pMessage);
    }
}
