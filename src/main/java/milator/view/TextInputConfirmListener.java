/*
 * On click, reads the field's text, removes surrounding whitespace and gives the result to a text
 * callback.
 */
package milator.view;

import android.view.View;
import android.widget.EditText;

class TextInputConfirmListener implements android.view.View.OnClickListener
{
    final EditText textField;
    
    final TextResultCallback callback;
    
    final ActivityWithBuiltInDialogs dialogs;
    
    TextInputConfirmListener(ActivityWithBuiltInDialogs dialogs, EditText et, 
                             TextResultCallback        cb)
    {
        this.dialogs     = dialogs;
        this.textField   = et;
        this.callback    = cb;
    }
    
    @Override
    public void onClick(View v) 
    {
        // trim strips only leading and trailing whitespace, so "  a b " becomes "a b", and a blank
        // field gives an empty string rather than null.
        final String emailAddress = this.textField.getText().toString().trim();
        
        this.callback.onTextEntered(emailAddress);
    }
}
