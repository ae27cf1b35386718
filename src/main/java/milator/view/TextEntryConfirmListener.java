/*
 * On click, pairs the text typed into a field with three coordinate values held on the dialogs
 * activity and hands all four to a naming callback.
 */
package milator.view;

import android.view.View;
import android.widget.EditText;

class TextEntryConfirmListener implements android.view.View.OnClickListener
{
    final EditText textField;
    
    final CoordinatesNameCallback callback;
    
    final ActivityWithBuiltInDialogs dialogs;
    
    TextEntryConfirmListener(ActivityWithBuiltInDialogs                 dialogs,
                             EditText                                   et,
                             CoordinatesNameCallback    callback)
    {
        this.dialogs     = dialogs;
        this.textField   = et;
        this.callback    = callback;
    }
    
    @Override
    public void onClick(View v)
    {
        // The text is passed untrimmed, unlike the other text-input listeners, so leading or
        // trailing spaces reach the callback.
        String text = this.textField.getText().toString();
        
        // The coordinates are read from the activity at click time, so they are whatever it stored
        // last, not the values present when this listener was built.
        this.callback.onCoordinatesNamed(this.dialogs.firstValue,
                                         this.dialogs.secondValue,
                                         this.dialogs.thirdValue,
                                         text);
    }
}
