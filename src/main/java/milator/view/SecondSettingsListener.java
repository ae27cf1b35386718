/*
 * Finishes the owning options activity on every result, canceled or not, and ignores the message.
 */
package milator.view;

import android.view.View;

class SecondSettingsListener implements OptionsResultListener
{
    final OptionsActivity activity;

    SecondSettingsListener(OptionsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void notifyResult(View view, boolean canceled, String msg)
    {
        activity.finish();
    }
}
