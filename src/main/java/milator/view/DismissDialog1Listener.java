/*
 * Dialog button handler that asks the activity to dismiss the dialog with id 1, whichever button
 * was pressed.
 */
package milator.view;

import android.content.DialogInterface;

public class DismissDialog1Listener implements DialogInterface.OnClickListener
{
    final ActivityWithBuiltInDialogs dialogs;
    
    public DismissDialog1Listener(ActivityWithBuiltInDialogs dialogs)
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Any exception from the dismissal is swallowed, so a failing dismissal leaves the click
        // without effect instead of crashing the handler.
        try
        {
            this.dialogs.dismissDialog(1);
        }
        catch (Exception ignore)
        {
        }
    }
}
