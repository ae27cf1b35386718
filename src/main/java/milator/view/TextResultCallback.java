package milator.view;

/**
 * Generic callback for input dialog
 */
public interface TextResultCallback
{
    /**
     * Both shown callers trim the text first, and it may be empty.
     */
    public void onTextEntered(String text);
}
