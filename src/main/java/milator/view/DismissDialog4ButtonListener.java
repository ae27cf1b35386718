/*
 * View click handler, for a button inside a dialog, that asks the activity to dismiss the dialog
 * with id 4.
 */
package milator.view;

import android.view.View;

class DismissDialog4ButtonListener implements android.view.View.OnClickListener
{
    final ActivityWithBuiltInDialogs dialogs;
    
    DismissDialog4ButtonListener(ActivityWithBuiltInDialogs dialogs)
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(View v)
    {
        // Any exception thrown by the dismissal is discarded, so the click returns normally even
        // when dismissing fails.
        try
        {
            this.dialogs.dismissDialog(4);
        }
        catch (Exception ignore)
        {
        }
    }
}
