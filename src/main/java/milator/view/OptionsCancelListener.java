/*
 * Reports a cancel click to the options view's cancel callback, if one is set, as a non-error with
 * an empty result.
 */
package milator.view;

import android.view.View;

class OptionsCancelListener implements View.OnClickListener {
  final OptionsView options;
    
  OptionsCancelListener(OptionsView o) {
    options = o;
  }

  @Override
  public void onClick(View v) {
    if (options.cancelCallback != null)
      options.cancelCallback.notifyResult(v, false, "");
  }
}
