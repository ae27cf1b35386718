/*
 * Callback through which SearchTask delivers its matches, or a failure flag and message together
 * with null results.
 */
package milator.data;

public interface SearchListener {
   public void onSearchComplete(boolean failed, String error, PointCollection results);
   
}
