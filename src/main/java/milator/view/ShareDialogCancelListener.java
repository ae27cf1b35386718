/*
 * On Cancel, dismisses dialog 2 on the owning ShareDialog's activity, ignoring any exception the
 * dismissal throws.
 */
package milator.view;

import android.content.DialogInterface;

class ShareDialogCancelListener implements DialogInterface.OnClickListener {
  final ShareDialog helper;
    
  ShareDialogCancelListener(ShareDialog h) {
    helper = h;
  }

  public void onClick(DialogInterface dialog, int which) {
    try {
      helper.activity.dismissDialog(2);
    } catch (Exception e) {}
  }
}
