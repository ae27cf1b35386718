/*
 * Dismisses dialog 5 on the given activity when a view is clicked, swallowing any exception the
 * dismissal throws.
 */
package milator.view;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
  final ActivityWithBuiltInDialogs activity;
    
  DismissDialogListener(ActivityWithBuiltInDialogs a) {
    activity = a;
  }

  public void onClick(View v) {
    try {
    activity.dismissDialog(5);
    } catch (Exception e) {}
  }
}
