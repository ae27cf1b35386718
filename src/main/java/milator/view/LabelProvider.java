package milator.view;

/**
 * An interface that provides a getLabel method,
 * which is used by a ListView to display a string.
 */
public interface LabelProvider {
	/**
	 * The returned text is set directly on the row's TextView.
	 */
	public String getLabel();
}
