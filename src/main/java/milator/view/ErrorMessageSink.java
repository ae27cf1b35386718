/*
 * Text callback for the activation-key prompt that hands whatever was entered to
 * verifyActivationKey, which rejects null or empty keys.
 */
package milator.view;

class ErrorMessageSink implements TextResultCallback {
	final MapDownloadController controller;
	ErrorMessageSink ( MapDownloadController controller) {
		this.controller = controller;
	}
	
	
	@Override
	public void onTextEntered(String txt) {
		controller.verifyActivationKey(txt);
	}


}
