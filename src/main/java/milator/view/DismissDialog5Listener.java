/*
 * Dialog button handler that closes the dialog with id 5, whatever the value of which is.
 */
package milator.view;

import android.content.DialogInterface;

class DismissDialog5Listener implements DialogInterface.OnClickListener
{
    final ActivityWithBuiltInDialogs dialogs;
    
    DismissDialog5Listener(ActivityWithBuiltInDialogs dialogs)
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The catch drops every exception from dismissDialog, so a failed close ends the click
        // quietly.
        try
        {
            this.dialogs.dismissDialog(5);
        }
        catch (Exception ignore)
        {
        }
    }
}
