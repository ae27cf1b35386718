/*
 * On Ok, dismisses dialog 2, ignoring failures, then always opens a share chooser with the
 * ShareDialog's text and a fixed subject.
 */
package milator.view;

import android.content.DialogInterface;

class ShareDialogOkListener implements DialogInterface.OnClickListener {
  final ShareDialog helper;
    
  ShareDialogOkListener(ShareDialog h) {
    helper = h;
  }

  public void onClick(DialogInterface dialog, int which) {
    try {
      helper.activity.dismissDialog(2);
    } catch (Exception e) {}
    
    ShareDialog.shareVia(helper.activity, "Gps Ski Maps", helper.shareText);
  }
}
