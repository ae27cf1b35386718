/*
 * Cancel-button listener that asks the activity holding the built-in dialogs to dismiss dialog 6;
 * it keeps no state other than that activity.
 */
package milator.view;

import android.view.View;

/** Dismisses dialog 6. */
class PoiEditorCancelListener implements View.OnClickListener {
  final ActivityWithBuiltInDialogs dialogs;
  PoiEditorCancelListener(ActivityWithBuiltInDialogs dialogs) {
    this.dialogs = dialogs;
  }
  public void onClick(View v) {
    try {
      // Any exception from dismissDialog is swallowed, so a click never fails.
      dialogs.dismissDialog(6);
    } catch (Exception e) {
    }
  }
}
