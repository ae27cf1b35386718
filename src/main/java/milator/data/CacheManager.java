/*
 * Defines the load, save and release operations on point collections. getInstance lazily creates a
 * single FileCacheManager and returns that same object to every later caller. It also provides
 * helpers that create an empty PointStore and push a zoom level into a collection.
 */
package milator.data;

import java.io.IOException;
import java.util.Enumeration;

public abstract class CacheManager {

   private static FileCacheManager activeManager = null;
   public abstract PointCollection loadCache(String name);
   public abstract PointCollection loadCacheByName(String name, String suffix) throws IOException;
   public abstract PointCollection loadCacheFile(String path,boolean checkCache) throws IOException;
   public abstract void releaseCache(PointCollection pc);
   public abstract void saveCacheFile(PointCollection pc,String path) throws IOException;
   public abstract void saveCacheByName(PointCollection pc,String name, String suffix) throws IOException;
   public abstract boolean isActive(PointCollection pc);

   public static PointCollection newPointCollection() {
      return new PointStore();
   }

   /**
    * Sets the zoom on the collection as well as on each point. Points added later through
    * PointStore.addPoint therefore get the same tile coordinates.
    */
   public static void applyZoom(PointCollection pc, int zoom) {
      pc.setZoom(zoom);
      Enumeration e = pc.points();
      while (e.hasMoreElements()) {
         TrailPoint aPoint = (TrailPoint)e.nextElement();
         aPoint.setZoom(zoom);
      }
   }


   public static CacheManager getInstance() {
      if (activeManager == null) {
         activeManager = new FileCacheManager();
      }
      return activeManager;
   }

}
