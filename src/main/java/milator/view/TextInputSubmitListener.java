package milator.view;

import android.view.View;
import android.widget.EditText;

/**
 * When clicked, takes the field's current text, trims it and passes it to a text result callback.
 */
class TextInputSubmitListener implements android.view.View.OnClickListener
{
    final EditText textField;
    
    final TextResultCallback callback;
    
    final ActivityWithBuiltInDialogs dialogs;
    
    TextInputSubmitListener(ActivityWithBuiltInDialogs dialogs, EditText et, 
                            TextResultCallback cb)
    {
        this.dialogs     = dialogs;
        this.textField   = et;
        this.callback    = cb;
    }
    
    @Override
    public void onClick(View v) 
    {
        // The field is read on each click, so edits made after setup are included; input of spaces
        // only arrives as an empty string.
        final String text = this.textField.getText().toString().trim();
        
        this.callback.onTextEntered(text);
    }
}
