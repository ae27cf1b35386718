package milator.view;

import android.content.DialogInterface;

import milator.util.Refreshable;

/** Cancel button of the progress dialog: passes the click on
 * to the task being waited for and closes the dialog.
 */
class CancelListener implements DialogInterface.OnClickListener
{
	final ActivityWithBuiltInDialogs owner;
	CancelListener(ActivityWithBuiltInDialogs owner)
	{
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		// The dialog's task is cancelled through refresh(). With no task, the dialog just closes.
		Refreshable rt = this.owner.loadingDialog.getCancelCallback();
		if(rt!=null)
		{
			rt.refresh();
		}
		// the cancel must dismiss the dialog
		try { this.owner.dismissDialog(0); } catch(Exception e) { /* dialog wasn't displayed */}

	}
}
