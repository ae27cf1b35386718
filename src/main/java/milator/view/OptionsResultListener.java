/*
 * Receives an outcome: the clicked view, whether it failed, and a message text.
 */
package milator.view;

import android.view.View;

public interface OptionsResultListener {
  public void notifyResult(View v, boolean isError, String result);
}
