/*
 * Runs one cache operation, chosen by the action code given at construction, and reports the
 * result to a LoadListener when run. The caller sets the inputs that action needs through the
 * setters before running: cache keys, point data, point index, zoom, or an existing collection.
 * Each action goes through the shared CacheManager instance. Failures are recorded in failed and
 * error instead of being thrown. refresh marks the task cancelled so that it skips saving and
 * never calls the listener.
 */
package milator.data;

import milator.util.Refreshable;

public class CacheLoadTask implements Runnable, Refreshable {

   private LoadListener listener = null;
   /**
    * volatile so that a refresh made on another thread is seen by the thread running the task.
    */
   private volatile boolean cancelled = false,failed=false;
   private int action = 0;
   /**
    * Some steps append with += and others assign, so one run can report several exception texts
    * joined together, or only the latest one.
    */
   private String error = "";
   private PointCollection points = null;

   private String filePath = null;

   // parameters passed to us by client
   private double latitude=-1,longitude=-1;
   private float altitude = Float.NaN;
   private int pointType=-1;
   private String pointName="",cacheKey="",cacheId="";
   /**
    * pointIndex -1 selects no point. Rename then changes nothing, and delete removes nothing but
    * still saves.
    */
   private int zoom = 13, pointIndex=-1;

   public CacheLoadTask(LoadListener aListener, int pAction) {
      listener = aListener;
      action = pAction;
   }

   private void applyZoom(PointCollection pc) {
      CacheManager.applyZoom(pc,zoom);
   }

   /**
    * A keyed load builds an empty collection when no waypoint file exists, so points is non-null
    * after a keyed load that succeeds.
    */
   private void loadCache() {
      try {

         CacheManager cm = CacheManager.getInstance();
         if (filePath == null) {
            points = cm.loadCacheByName(cacheKey, cacheId);
         }
         else {
            points = cm.loadCacheFile(filePath, true);
         }
         if (points != null) applyZoom(points);
      }
      catch (Exception cme) {
         failed = true;
         error = cme.toString();
      }
   }


   private void createPoint() {
      try {
         loadCache();
         // Returning here when the load failed keeps the code from using points, which can then be
         // null.
         if (isCancelled() || failed || isCancelled()) return;
         // The category is -1, so a type 2 point has no category name and is written out as
         // Uncategorized.
         TrailPoint newPoint = points.createPoint((float)latitude,(float)longitude,altitude,pointType,-1);
         newPoint.setName(pointName);
         points.addPoint(newPoint);
         saveCache();
      }
      catch (Exception cme) {
         failed = true;
         error += cme.toString();
      }

   }

   /**
    * Uses the POI file lookup, which returns null when no file exists, instead of the keyed
    * waypoint load. It names the loaded collection after the key and sorts it.
    */
   private void openCache() {
      try {
         String lCacheKey = cacheKey;
         CacheManager cm = CacheManager.getInstance();
         if (isCancelled()) return;
         points = cm.loadCache(lCacheKey);
         if (points != null) {
            applyZoom(points);
            points.setName(lCacheKey);
            points.sortPoints();
         }
      }
      catch (Exception cme) {
         failed = true;
         error = cme.toString();
      }
   }

   private void renamePoint() {
      TrailPoint aPoint=null;
      try {
         // points must have been set through setPoints beforehand. An index outside 0 to size()-1
         // renames nothing and skips the save.
         if (pointIndex >= 0 && pointIndex < points.size()) {
            aPoint = points.getPoint(pointIndex);
         }
         if (aPoint != null) {
            aPoint.setName(pointName);
            // The rename has already been applied in memory; cancellation only prevents writing it
            // to disk.
            if (isCancelled()) return;
            saveCache();
         }
      }
      catch (Exception cme) {
         failed = true;
         error += cme.toString();
      }
   }

   private void deletePoint() {
      try {
         // An index out of range removes nothing, but the collection is still saved.
         if (pointIndex >= 0 && pointIndex < points.size()) {
            points.removePoint(pointIndex);
         }
         if (isCancelled()) return;
         saveCache();
      }
      catch (Exception cme) {
         failed = true;
         error += cme.toString();
      }

   }

   /**
    * These are the inputs for action 2, create point.
    */
   public void setPointData(double lat, double lon, float alt, int pt, String name) {
      latitude = lat;
      longitude = lon;
      altitude = alt;
      pointName = name;
      pointType = pt;
   }

   public void setZoom(int zoom) {
      this.zoom = zoom;
   }

   /**
    * This is the only setter of pointIndex, so action 5, delete, also gets its index from here.
    */
   public void setPointName(int pi, String name) {
      pointIndex = pi;
      pointName = name;
   }

   public void setCacheKey(String name) {
      this.cacheKey = name;
   }

   public void setCacheKeys(String name, String suffix) {
      this.cacheKey = name;
      this.cacheId = suffix;
   }

   public void setPoints(PointCollection pc) {
      this.points = pc;
   }

   public boolean isCancelled() {
      return cancelled;
   }

   /**
    * Writes points under cacheKey and cacheId. Exceptions are caught and recorded, never thrown to
    * the caller.
    */
   public void saveCache() {
      try {
         CacheManager cm = CacheManager.getInstance();
         if (filePath == null) {
            cm.saveCacheByName(points,cacheKey, cacheId);
         }
         else {
            cm.saveCacheFile(points,filePath);
         }
      }
      catch (Exception cme) {
         failed = true;
         error = cme.toString();
      }
   }

   // actions: 0 load, 1 save, 2 create point, 3 open, 4 rename point, 5 delete point
   public void runAction() {

      // Action codes outside 0 to 5 do nothing, and execute still reports completion.
      if (action == 0) {
         loadCache();
      }
      else if (action == 1) {
         saveCache();
      }
      else if (action == 2) {
         createPoint();
      }
      else if (action == 3) {
         openCache();
      }
      else if (action == 4) {
         renamePoint();
      }
      else if (action == 5) {
         deletePoint();
      }
   }

   @Override
   public void refresh() {
      cancelled = true;
   }

   /**
    * A cancelled task returns without calling the listener. Otherwise an exception that escapes
    * runAction is caught, and the listener is called with failed set to true.
    */
   public void execute() {
      try {
         runAction();
         if (isCancelled()) {
            return;
         }
         listener.onComplete(action, filePath, points, failed, error);
      }
      catch (Exception cme) {
         if (isCancelled()) {
            return;
         }
         failed = true;
         error += cme.toString();
         listener.onComplete(action, filePath, points, failed, error);
      }
   }

   @Override
   public void run() {
      execute();
   }
}
