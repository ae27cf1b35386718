/*
 * Handles the result of an options dialog. A result that is not canceled finishes the activity. A
 * canceled one shows the message in an info dialog under the title "Settings Error", and the
 * activity stays open.
 */
package milator.view;

import android.content.DialogInterface;
import android.view.View;

class FirstSettingsListener implements OptionsResultListener
{
    final OptionsActivity activity;

    FirstSettingsListener(OptionsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void notifyResult(View view, boolean canceled, String msg)
    {
        if (!canceled)
        {
            activity.finish();
        }
        else
        {
            activity.showInfoDialog("Settings Error", msg, (DialogInterface.OnClickListener) null);
            activity.showDialog(1);
        }
    }
}
