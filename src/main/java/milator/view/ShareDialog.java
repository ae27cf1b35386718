/*
 * Asks the user whether to share a text and opens a share chooser on Ok. show hands the activity a
 * yes/no dialog with Ok and Cancel listeners and then shows dialog 2. Both listeners dismiss
 * dialog 2, and the Ok listener then calls shareVia, which sends a plain-text ACTION_SEND intent
 * through the system chooser.
 */
package milator.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ShareDialog {
  private boolean shareEnabled;
  ActivityWithBuiltInDialogs activity;
  String shareText;
    
  public ShareDialog(ActivityWithBuiltInDialogs a, String shareText, boolean sharable) {
    this.activity = a;
    this.shareText = shareText;
    this.shareEnabled = sharable;
  }

  private DialogInterface.OnClickListener okListener = new ShareDialogOkListener(this);
  
  private DialogInterface.OnClickListener cancelListener = new ShareDialogCancelListener(this);

  private static Intent buildShareIntent(String messageSubject, final String extraText) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    shareIntent.putExtra(Intent.EXTRA_SUBJECT, messageSubject);
    shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
    return shareIntent;
  }
  
  /**
   * Any exception from building the intent or starting the chooser is swallowed, so a failed share
   * returns quietly.
   */
  static void shareVia(Activity activity, String messageSubject, String extraText) {
    try {
      final Intent shareIntent = buildShareIntent(messageSubject, extraText);
      activity.startActivity(Intent.createChooser(shareIntent, "Share via:"));
    } catch (Exception e) {
    }
  }
  
  public void show() {
    // The texts and listeners go to the activity before dialog 2 is requested; both listeners
    // dismiss that same id.
    activity.showYesNoDialog("Share", "Share skiing activity?",
        okListener, cancelListener, "Ok", "Cancel", false);
    activity.showDialog(2);
  }
}
