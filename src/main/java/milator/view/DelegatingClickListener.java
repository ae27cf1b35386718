/*
 * Passes every view click straight on to a wrapped click listener, with the same clicked view.
 */
package milator.view;

import android.view.View;

class DelegatingClickListener implements android.view.View.OnClickListener
{
    final View.OnClickListener listener;
    final ActivityWithBuiltInDialogs dialogs;
    
    DelegatingClickListener(ActivityWithBuiltInDialogs dialogs, View.OnClickListener l)
    {
        this.dialogs = dialogs;
        this.listener = l;
    }
    
    @Override
    public void onClick(View v)
    {
        // The constructor accepts any listener, so a null one only fails here, on the first click.
        this.listener.onClick(v);
    }
}
