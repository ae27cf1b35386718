/*
 * View click handler that closes the dialog with id 9, regardless of which view was clicked.
 */
package milator.view;

import android.view.View;

class DismissDialog9Listener implements android.view.View.OnClickListener
{
    final ActivityWithBuiltInDialogs dialogs;
    
    DismissDialog9Listener(ActivityWithBuiltInDialogs dialogs)
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(View v)
    {
        // All exceptions thrown by dismissDialog are caught and dropped, so the click returns
        // normally.
        try
        {
            this.dialogs.dismissDialog(9);
        }
        catch (Exception ignore)
        {
        }
    }
}
