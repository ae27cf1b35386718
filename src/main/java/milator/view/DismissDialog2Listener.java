/*
 * Dialog button handler that dismisses the dialog with id 2 on any button press, ignoring which
 * button it was.
 */
package milator.view;

import android.content.DialogInterface;

class DismissDialog2Listener implements DialogInterface.OnClickListener
{
    final ActivityWithBuiltInDialogs dialogs;
    
    DismissDialog2Listener(ActivityWithBuiltInDialogs dialogs)
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Exceptions from dismissDialog are caught and dropped, so the button press never
        // propagates a failure.
        try
        {
            this.dialogs.dismissDialog(2);
        }
        catch (Exception ignore)
        {
        }
    }
}
