/*
 * Holds a short code and its display label for a HomeScreenActivity, exposing the label through
 * LabelProvider and the code through getCode.
 */
package milator.view;

class ActivationItem implements LabelProvider {
	
	final HomeScreenActivity activity; 
	short code;
	String label;
	
	public ActivationItem(HomeScreenActivity activity, short code, String label) {
		this.activity = activity;
		this.code = code;
		this.label = label;
	}

	public short getCode() {
		return code;
	}

	public String getLabel() {
		return label;
				}
}
