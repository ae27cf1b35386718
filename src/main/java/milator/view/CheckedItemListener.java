/*
 * Reports which list row is checked at the moment a view is clicked, passing that position to a
 * selection callback.
 */
package milator.view;

import android.view.View;
import android.widget.ListView;

class CheckedItemListener implements android.view.View.OnClickListener
{
    final ListView listView;
    
    final ItemSelectionCallback callback;
    
    final ActivityWithBuiltInDialogs dialogs;
    
    CheckedItemListener(ActivityWithBuiltInDialogs dialogs, ListView listView, 
                        ItemSelectionCallback callback)
    {
        this.dialogs     = dialogs;
        this.listView    = listView;
        this.callback    = callback;
    }
    
    @Override
    public void onClick(View v)
    {
        // Read at click time, not at construction, so the current choice is used; with nothing
        // checked, ListView gives INVALID_POSITION (-1), which is passed on as is.
        final int checkedPosition =
            this.listView.getCheckedItemPosition();
        
        this.callback.onItemSelected(checkedPosition);
    }

    
}
