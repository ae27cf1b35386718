/*
 * Closes dialog 7 of the options activity when any list item is clicked. Any exception from the
 * dismissal is swallowed, so a click while that dialog is not showing does nothing.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;

class SettingsItemClickListener implements AdapterView.OnItemClickListener
{
    final OptionsActivity activity;

    SettingsItemClickListener(OptionsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        try
        {
            activity.dismissDialog(7);
        }
        catch (Exception e)
        {
            // Ignored.
        }
    }
}
