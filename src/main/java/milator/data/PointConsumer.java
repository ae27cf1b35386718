/*
 * Receiver for points as PointStore.readFrom parses them, so parsed points can be sent somewhere
 * other than the store itself.
 */
package milator.data;

public interface PointConsumer {
   public void addPoint(TrailPoint tp);
}
