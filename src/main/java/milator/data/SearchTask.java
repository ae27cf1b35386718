/*
 * Searches the POI points of one named map and, when filter is 0, that name's waypoint file as
 * well. A point matches when its name followed by its description contains the search text, or is
 * contained in it, ignoring case. Matches are collected into a new collection and passed to the
 * SearchListener. Load errors are swallowed, so a source that cannot be loaded simply adds no
 * matches. Each searched collection is released after scanning, which empties it.
 */
package milator.data;

import java.util.Enumeration;

import milator.util.Refreshable;

public class SearchTask implements Runnable, Refreshable {


   private PointCollection results = null;
   private short resultLimit = 10;

   private SearchListener listener = null;
   private String cacheName = "", cacheSuffix = "";
   private int filter = 0;
   private String searchText = "";
   private volatile boolean cancelled = false;

   private CacheManager cacheManager = null;

   public SearchTask(SearchListener listener, String cacheName, String cacheSuffix, String searchText, int filter) {
      this.listener = listener;
      this.cacheName = cacheName;
      this.cacheSuffix = cacheSuffix;
      this.filter = filter;
      // The search text is lowercased once here; matchesText lowercases each point's text before
      // comparing.
      this.searchText = searchText.toLowerCase();
      cancelled = false;
      cacheManager = CacheManager.getInstance();
   }

   private void searchMap(String mapName) {

      System.out.println("Searching map " + mapName);

      PointCollection mapPoints = null;
      try {
         if (isCancelled()) return;
         mapPoints = cacheManager.loadCache(mapName);
      }
      catch (Exception cme) {
      }
      if (mapPoints != null) {
         collectMatches(mapPoints, filter);
         // Releasing empties the loaded collection, but the matched point objects stay in results,
         // which holds its own references to them.
         cacheManager.releaseCache(mapPoints);
      }
   }

   private void collectMatches(PointCollection pc, int filter) {

      Enumeration e = pc.points();
      while (e.hasMoreElements()) {
         TrailPoint tp = (TrailPoint) e.nextElement();
         if (matchesFilter(tp, filter) && matchesText(tp)) {
            results.addPoint(tp);
         }
      }
   }

   private boolean matchesText(TrailPoint tp) {

      String name = tp.getName().toLowerCase();
      String desc = tp.getDescription();
      // Name and description are joined with no separator: name "ab" with description "cd" becomes
      // "abcd", so the query "bc" matches.
      if (desc != null) name += desc.toLowerCase();

      // The second test matches when the point's text lies inside the query, so "lift" matches the
      // query "main lift". An empty query matches every point.
      return (name.indexOf(searchText) != -1 || searchText.indexOf(name) != -1);
   }

   // filter 0: every point, 1: trail categories 1-4, 2: lifts (category 0)
   private boolean matchesFilter(TrailPoint tp, int filter) {
      if (filter == 0) return true;
      int category = tp.getCategory();
      if (filter == 1) {
         switch (category) {
            case 4:
            case 2:
            case 3:
            case 1:
               return true;
            default:
               return false;
         }
      }
      if (filter == 2) return (category == 0);
      return false;
   }


   private void searchNamedCache() {
      try {
         PointCollection namedPoints = cacheManager.loadCacheByName(cacheName, cacheSuffix);
         if (namedPoints != null) {
            // Waypoint points are scanned with filter 0, so no category filter applies to them.
            collectMatches(namedPoints, 0);
            cacheManager.releaseCache(namedPoints);
         }
      }
      catch (Exception cme) {
      }
   }

   private void runSearch() {

      // A new results collection is created on each run, so each report holds only that run's
      // matches.
      results = CacheManager.newPointCollection();

      searchMap(cacheName);

      if (filter == 0) {
         searchNamedCache();
      }
   }

   public boolean isCancelled() {
      return cancelled;
   }

   /**
    * A cancelled task never reports. An exception from the search is reported as failed, with null
    * results.
    */
   public void execute() {
      try {
         runSearch();
         if (isCancelled()) return;
         listener.onSearchComplete(false, "", results);
      }
      catch (Exception cme) {
         if (isCancelled()) return;
         listener.onSearchComplete(true, cme.toString(), null);
      }
   }

   @Override
   public void refresh() {
      cancelled = true;
   }

   @Override
   public void run() {
      execute();
   }
}
