/*
 * A ProgressDialog that also carries a Refreshable as its cancel callback; this class only stores
 * and returns it and never invokes it itself.
 */
package milator.view;

import android.app.ProgressDialog;
import android.content.Context;

import milator.util.Refreshable;

public class CancelableProgressDialog extends ProgressDialog {
	private Refreshable cancelCallback;
	
	public CancelableProgressDialog(Context context) {
		super(context);

	}

	public Refreshable getCancelCallback() {
		return cancelCallback;
	}

	public void setCancelCallback(Refreshable cancelCallback) {
		this.cancelCallback = cancelCallback;
	}

}
