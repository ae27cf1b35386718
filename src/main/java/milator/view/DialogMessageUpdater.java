package milator.view;

class DialogMessageUpdater implements Runnable {
	final HelloActivity activity;
	private String message;
	
	public DialogMessageUpdater(HelloActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}
	
	
	/**
	 * Sets the progress dialog text when run. Does nothing if progressDialog is not set.
	 */
	public void run() {
		if (activity.progressDialog != null) {
			activity.progressDialog.setMessage(message);
		}
	}

}
