/*
 * Contract for objects that can be told to refresh themselves; it takes no arguments and returns
 * nothing.
 */
package milator.util;

//
// Interface for any object that is refreshable
//
public interface Refreshable
{
    public void refresh();
}
