/*
 * Dialog button handler that first dismisses dialog 8 and then opens the renewal address from the
 * server client with a view intent.
 */
package milator.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import milator.tracks.ServerClient;

class OpenUrlDialogListener implements DialogInterface.OnClickListener 
{
    final ActivityWithBuiltInDialogs dialogs;
    
    OpenUrlDialogListener(ActivityWithBuiltInDialogs dialogs)
    {
        this.dialogs = dialogs;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        // Dismissal comes first and any failure there is ignored, so the address is still opened.
        try
        {
            this.dialogs.dismissDialog(8);
        }
        catch (Exception ignore)
        {
        }
        
        // The address is fetched on every click, not when the listener is built, so the latest
        // value from the server client is used.
        final String url = ServerClient.getInstance().getRenewUrl();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.dialogs.startActivity(intent);
    }
}
