/*
 * Receives the position of a list item chosen by the user.
 */
package milator.view;

public interface ItemSelectionCallback
{
    public void onItemSelected(int position);
}
