/*
 * View click handler that asks the activity to close the dialog with id 6, ignoring the clicked
 * view.
 */
package milator.view;

import android.view.View;

class DismissDialog6Listener implements android.view.View.OnClickListener
{
    final ActivityWithBuiltInDialogs dialogs;
    
    DismissDialog6Listener(ActivityWithBuiltInDialogs dialogs)
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(View v)
    {
        // Any exception raised while dismissing is caught and ignored, so the click completes
        // normally.
        try
        {
            this.dialogs.dismissDialog(6);
        }
        catch (Exception ignore)
        {
        }
    }
}
