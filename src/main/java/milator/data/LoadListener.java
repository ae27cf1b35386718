/*
 * Callback through which CacheLoadTask reports the action code, the file path, the resulting
 * points, the failure flag and the error text.
 */
package milator.data;

public interface LoadListener {
   public void onComplete(int action, String path, PointCollection points, boolean failed, String error);
}
