/*
 * Checked exception that carries only a message, for failures the caller must handle.
 */
package milator.util;

public class ApiException extends Exception 
{
    public ApiException(String message)
    {
        super(message);
    }
}
