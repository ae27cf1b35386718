/*
 * Dialog button handler that dismisses the dialog with id 8 on any button, with nothing else done.
 */
package milator.view;

import android.content.DialogInterface;

class DismissDialog8Listener implements DialogInterface.OnClickListener
{
    final ActivityWithBuiltInDialogs dialogs;
    
    DismissDialog8Listener(ActivityWithBuiltInDialogs dialogs)
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Exceptions from the dismissal are swallowed, so pressing the button never fails with an
        // error.
        try
        {
            this.dialogs.dismissDialog(8);
        }
        catch (Exception ignore)
        {
        }
    }
}
