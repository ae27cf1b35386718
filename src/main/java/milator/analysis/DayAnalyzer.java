/*
 * Builds one merged ski summary over every day item that TrackStore lists for dayKey and hands it
 * to a ResultListener. For each day, an optional filter decides whether the day takes part. A day
 * whose isEmpty() is true loads its stored summary. Any other day analyzes each child TrackFolder
 * with a fresh TrackAnalyzer and SummaryBuilder, merges the per-folder results, and saves that
 * merge when the day is not loaded. refresh() sets a cancel flag, which is checked between days
 * and between folders, and passes the cancel on to the current sub-analyzers. Errors go into
 * failed and errorMessage and are not thrown.
 */
package milator.analysis;

import java.util.Enumeration;
import java.util.Vector;

import milator.tracks.SessionStore;
import milator.tracks.TrackFolder;
import milator.tracks.Trackable;
import milator.tracks.TrackStore;
import milator.tracks.UserOptions;
import milator.util.Pair;
import milator.util.Refreshable;
import milator.view.ResortInfo;

/**
 * Builds a summary over the days of a source, optionally filtered.
 */
public class DayAnalyzer implements  Runnable, Refreshable {
     /**
      * Set once in the constructor from the resort info for dayKey. It is passed to toggleSelected
      * and getDescription while filtering.
      */
     private boolean cacheable ;// computed from the source table
     private String dayKey;
     public ResultListener callback;
     public DaySummaries results;
     /**
      * Volatile, so a refresh() call on another thread is seen by the loops running inside
      * analyze().
      */
     private volatile boolean cancelled;
     private boolean fullReanalysis;
     private boolean failed;
     private String errorMessage;
     private TrackAnalyzer trackAnalyzer;
     private SummaryBuilder summaryBuilder;
     /**
      * Filter mode: 0 uses toggleSelected, 1 requires the description to equal filterValue, 2
      * accepts every day, and any other value rejects every day.
      */
     private short  filterType ;
     private String filterValue ;
     
     public DayAnalyzer(String dayKey, ResultListener callback)
     {
          this.dayKey = dayKey;
          this.callback = callback;
          results = new DaySummaries();
          cancelled = false;
          fullReanalysis = false;
          failed = false;
          errorMessage = "";
          trackAnalyzer = null;
          summaryBuilder = null;
          filterType = 0;
          filterValue = "";
          // The resort info is read only here, so a later change to it is not seen by this
          // analyzer.
          cacheable = isCacheable(dayKey);
     }
     
     /**
      * Returns null when the day is filtered out, when cancel arrives between folders, or when no
      * folder yields a summary; otherwise it returns the merge of all folder summaries or the
      * stored one.
      */
     private SkiSummary analyzeDay(Trackable dayItem)
     {
    	 SkiSummary summary = null;
          if (fullReanalysis) {
               // The reset happens before the filter, so a day the filter then rejects is still
               // reset.
               dayItem.reset();
          }
          if (!matchesFilter(dayItem)) { 
        	  return null;
          }
          // The day is counted as soon as it passes the filter, even if its summary later turns
          // out null or fails to load.
          results.addDay();
          TrackStore manager = TrackStore.getInstance();
          if (dayItem.isEmpty()) {
              // use the cached day summary
              try {
            	  // A load failure is only printed and does not set failed, so this day then
            	  // contributes null.
            	  summary = dayItem.loadSummary();
            	  System.out.println("Found cached summary");
              }
              catch (Exception e) {
            	  System.out.println("Error loading day summary" + e.toString());
              }
          }
          else {
                  try {
                	 // Each child is cast to TrackFolder; a child of another type throws, and the
                	 // outer catch marks the run failed.
                	 Enumeration children = dayItem.getChildren().elements();
                     while (children.hasMoreElements() ) {
                    	 // must analyze subfolders
                         TrackFolder subfolder = (TrackFolder) 
                        	 children.nextElement();
                         // Cancelling here discards any summary already merged from earlier
                         // folders of this day.
                         if (isCancelled()) {
                        	 return null;
                         }
                         SkiSummary dailySummary = 
                        	 analyzeTrack(subfolder);
                         // dailySummary may be null if 
                         // analyzeTrack produced no results
                         if (dailySummary != null) {
                        	 // The first non-null folder summary becomes the day summary object
                        	 // itself, so later folders are merged into that same instance.
                        	 if (summary != null) {
                        		 summary.mergeFrom(dailySummary); 
                        	 }
                             else {
                            	 summary = dailySummary;
                             }
                         }
                     }
                     if (summary != null) {
                    		 // Saved only for days that are not loaded; a save failure is printed
                    		 // and the summary is still returned.
                    		 if (!dayItem.isLoaded()) {
                    		 try {
                    			 dayItem.saveSummary(summary);
                    			 System.out.println("Caching day summary");
                                 }
                    		 catch (Exception e) {
                        	     System.out.println("Error saving day summary" + e.toString());
                          }
                    		 }
                     }
                  }
                  catch (Exception e) {
                	  failed = true;
                	  // Messages are appended back to back with no separator.
                	  errorMessage += e.toString();
                  }
                  
                 }
          
          return summary;
     }

     /**
      * Creates a new TrackAnalyzer for the single folder with no listener and keeps it in the
      * field so refresh() can cancel it. Returns null when cancelled, when analysis failed, or
      * when the first result's segment list is missing or empty.
      */
     private SkiSummary analyzeTrack(TrackFolder trackItem) {
          SkiSummary dailySummary = null;          
          trackAnalyzer = new TrackAnalyzer(null,  dayKey);
          if (fullReanalysis) {
               trackAnalyzer.setForceRescan(true);
          }
          trackAnalyzer.addTrack(trackItem);
          if (!isCancelled()) {
               trackAnalyzer.analyze();
               if (!trackAnalyzer.hasFailed()) {
                    // This local shadows the field results; it holds TrackAnalyzer's list of
                    // Pairs, whose second element is the segment Vector.
                    Vector results = 
                         trackAnalyzer.getResults();
                    // one track was added, so only the first result is checked
                    Vector detailTrail = null;
                    if ((results != null) && results.size() > 0) {
                         Pair summary = 
                              (Pair) results.elementAt(0);
                         detailTrail = (Vector) summary.second;
                    }
                    if ((detailTrail != null) && detailTrail.size() > 0) {
                         boolean skiFlightLog = UserOptions.getInstance().isSkiFlightLog();
           	        	 // The whole Pair list is passed in, so the builder takes its grouped
           	        	 // path. The flight-log option becomes startsWithLift, so segments before
           	        	 // the first lift are skipped.
           	        	 summaryBuilder = new SummaryBuilder(null, results, skiFlightLog);
                         if (!isCancelled()) {
                              // build() records its own errors internally, so a failing build
                              // still yields whatever summary it filled.
                              summaryBuilder.build();
                              dailySummary = 
                                   summaryBuilder.getSummary();
                         }
                    }              
               }
          }
          return dailySummary;
     }

     public static boolean isCacheable(String tableName)
     {
    	 ResortInfo table =  SessionStore.getInstance().getResortInfo(tableName);
    	 return table.isCacheable();
     }
     
     private boolean isCancelled()
     {
          return cancelled;
     }

     /**
      * Example: with filterType 1 and filterValue "A", a day whose description is "A" passes and
      * one with "B" is skipped.
      */
     private boolean matchesFilter(Trackable dayItem) {
          boolean filteredIn  = true;
          if (filterType == 2) {
               filteredIn = true;
          } 
          else if (filterType == 0) {
               //check match
               filteredIn = dayItem.toggleSelected(cacheable);
          }
          else if (filterType == 1) {
               String rawValue = dayItem.getDescription(cacheable);
               filteredIn = rawValue.equals(filterValue);
          }
          else {
               filteredIn = false;
          }
          return filteredIn;
     }

     private void analyzeAllDays() {
          Vector dayItems ;
          TrackStore manager = TrackStore.getInstance();
          try {
        	  // Any exception from listing or analyzing ends the loop, and the days already
        	  // processed keep their merged result.
        	  dayItems = manager.listTracks(dayKey);
               Enumeration dayEnum = dayItems.elements();
               while (dayEnum.hasMoreElements()) {
                    Trackable item = (Trackable) dayEnum.nextElement();
                    if (isCancelled()) {
                         break;
                    }
                    SkiSummary dailySummary = analyzeDay(item);
                    // A null day result leaves the running merge unchanged.
                    results.addSummary(dailySummary);
               }

          } catch (Exception e) {
        	  failed = true;
        	  errorMessage += e.toString();
          }

     }
     
     
     /**
      * Calls the callback only when not cancelled, passing the results together with any failures
      * recorded along the way.
      */
     public void analyze() {
          try
          {
               analyzeAllDays();
               if (!isCancelled()) {
                    callback.onResult(results, failed, errorMessage);
               }
          }
          catch (Exception e) {
               if (!isCancelled()) {
                    failed = true;
        	  errorMessage += e.toString();
                    callback.onResult(results, failed, errorMessage);
               }
          }
     }
     
     /**
      * Must be set before run(); the filter is read for each day as it is analyzed.
      */
     public void setFilter(short type, String value) {
          filterType = type;
          filterValue = value;
     }
     
     public void setFullReanalysis(boolean fullReanalysis) {
          this.fullReanalysis = fullReanalysis;
     }


     @Override
     public void refresh() {
          // Nothing resets this flag, so an analyzer cannot be restarted after a refresh.
          // Exceptions from the sub-analyzers' refresh are ignored.
          this.cancelled = true;
          try
          {
               if (trackAnalyzer != null) {
                    trackAnalyzer.refresh();
               }
               if (summaryBuilder != null) {
                    summaryBuilder.refresh();
               }
          }
          catch (Exception e) {}
     }

     @Override
     public void run() {
          analyze();
     }
}
