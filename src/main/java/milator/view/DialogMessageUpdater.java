package milator.view;

class DialogMessageUpdater implements Runnable {
	final HelloActivity activity;
	private String message;
	
	public DialogMessageUpdater(HelloActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}
	
	
	/**
	 * Sets the progress dialog text when run. Does nothing if progressDialog2 is not set.
	 */
	public void run() {
		if (activity.progressDialog2 != null) {
			activity.progressDialog2.setMessage(message);
		}
	}

}
