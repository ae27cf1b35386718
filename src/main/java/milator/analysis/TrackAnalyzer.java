/*
 * For each TrackFolder queued by addTrack, produces a Pair of the folder and its grouped trail
 * matches. A modified folder reruns the spatial search into a temporary run file, and its tracks
 * are read back from that file. An unmodified folder that is not open is first saved track by
 * track; an open folder reads its stored tracks and reprocesses once on an ApiException; any other
 * folder uses getFolders(). The tracks are then grouped against the feature list for sourceKey. A
 * failure marks only that folder, so later folders still run. A cancel empties results.
 */
package milator.analysis;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import milator.tracker.Track;
import milator.tracker.TrackManager;
import milator.tracks.CatalogReader;
import milator.tracks.FeatureList;
import milator.tracks.SessionStore;
import milator.tracks.TrackFolder;
import milator.tracks.TrackRecorder;
import milator.tracks.TrackStore;
import milator.util.ApiException;
import milator.util.FileUtil;
import milator.util.Pair;
import milator.util.Refreshable;
import spatial.index.rtree.RTreeSpatialIndex;

public class TrackAnalyzer implements Runnable, Refreshable {
	private AnalysisListener listener;
	private String sourceKey;
	private volatile boolean cancelled;
	boolean failed;
	String errorMessage;
	/**
	 * Starts true and has no setter here, so the save-before-read branch is always allowed.
	 */
	private boolean useCache ;
	private boolean forceRescan;
	private Vector tracks;
	private Vector results; 
	/**
	 * Fixed name inside the temporary analysis directory, so each call writes to the same file.
	 */
	private static String RUN_FILE_NAME = "currtrack.run";
	
	public TrackAnalyzer(AnalysisListener listener, String sourceKey)
	{
		this.listener = listener;
		this.sourceKey = sourceKey;
		cancelled = false;
		failed = false;
		errorMessage = "";
		useCache = true;
		forceRescan = false;
		tracks = new Vector();
		results = new Vector();

	}
	
    /**
     * A run segment opens a run element that stays open across later non-lift, non-run segments.
     * It is closed by the next lift or run, or at the end. Example: [run, green, lift] writes run,
     * green, "</run>", lift. Any exception becomes an IOException with the same text.
     */
    public static void writeDetails(Vector details, OutputStream out) throws
            IOException {
        try {
            String input = "<details>";
            FileUtil.writeString(input, out);
            Enumeration e = details.elements();
            boolean inRun = false;
            while (e.hasMoreElements()) {
                TrailSegment segment = (TrailSegment) e.nextElement();
                if (segment.type == FeatureList.TYPE_LIFT) {
                    if (inRun) {
                        FileUtil.writeString("</run>", out);
                        inRun = false;
                    }
                    input = segment.toXml();
                    FileUtil.writeString(input, out);
                }
                else if (segment.type == FeatureList.TYPE_RUN) {
                    if (inRun) {
                        FileUtil.writeString("</run>", out);
                    }
                    input = segment.toXml();
                    FileUtil.writeString(input, out);
                    inRun = true;
                }
                else {
                    input = segment.toXml();
                    FileUtil.writeString(input, out);
                }
            }
            if (inRun) {
                FileUtil.writeString("</run>", out);
            }
            FileUtil.writeString("</details>", out);
        }
        catch (Exception e) {
            throw new IOException(e.toString());
        }

    }

	
	/**
	 * Copies the folder's existing run file to the temporary path, then appends the new
	 * spatial-search output after it. Returns the temporary path.
	 */
	private String saveTrackToFile(TrackFolder currentItem) throws IOException {
		DataOutputStream out = null; 
		FileOutputStream fstream = null;
		String outFile = "";
		try {
	    	TrackStore manager = TrackStore.getInstance();
	    	SessionStore store = SessionStore.getInstance();
	    	outFile =store.getTmpAnalysisDir(true);
	    	if (!outFile.endsWith("/")) {
	    		outFile = outFile + "/";
	    	}
	    	outFile = outFile + RUN_FILE_NAME;
	    	String runFilePath = currentItem.getRunFilePath();
	    	if (FileUtil.exists(runFilePath)) {
	    		FileUtil.copyFile(runFilePath, outFile);
	    	}
	    	
	    	   File outputFile = new File(outFile);
	           // Append mode applies whenever the target already exists, whether copied just now
	           // or left by an earlier call.
	           if (outputFile.exists() == false) {
	        	   fstream = new FileOutputStream(outputFile);
	           }
	           else {
	        	   fstream = new FileOutputStream(outputFile, true);
	           }
	           out = new DataOutputStream(fstream);
	           // The loaded analysis acts as the sink for search output; a null result aborts with
	           // an IOException.
	           LiftCache segmentAnalyzer = currentItem.loadAnalysis(sourceKey);
	           if (segmentAnalyzer == null) {
	            	throw new IOException("Error creating SegmentAnalyzer");
	            }
	           segmentAnalyzer.setOutput(out);
	            String outputPath = store.getMapPath(sourceKey);
	            String indexFile = "l.qix";
	            // Searches the current track against the index file in the map directory for
	            // sourceKey, feeding hits to segmentAnalyzer. finish() must follow the search.
	            RTreeSearch.getInstance().search(TrackManager.getTrack(),
		  				 RTreeSpatialIndex.open(outputPath, indexFile), 
                        segmentAnalyzer);
	           segmentAnalyzer.finish();
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		finally {
	           // Flushes and closes both streams; errors while closing are ignored.
	           if (out != null) {
	              try {
	            	  out.flush();
	            	  out.close();
	              }
	              catch (Exception e)
	              { }
	              }
	              if (fstream != null) {
	              try {
	            	  fstream.close();
	              }
	              catch (Exception e) {
	            	  // ignore
	              }
	           }
		}
		return outFile;
		
	}
	
	

	  /**
	   * Closes the folder, then saves each recorder's track and clears it, flagging the final one.
	   * Returns false only when the folder has no items, which makes analyzeTrack stop without a
	   * result. A cancel returns true.
	   */
	  private boolean processSegments(TrackFolder currentItem) throws IOException {
		 boolean processed = false;
		 try {
			 TrackStore manager = TrackStore.getInstance();
			 currentItem.close();
			Enumeration e = currentItem.getItems().elements();
			String folderName = currentItem.getPath();
			while (e.hasMoreElements()) {
				TrackRecorder tracker = (TrackRecorder)e.nextElement();
				   if (cancelled) {
				        processed = true;
				    	break;
				    }
				Track currentTrack = tracker.getTrack();
                // Computed before saving, since the enumeration is what tells whether this track
                // is the final one.
                boolean isLast = !e.hasMoreElements();

                if (cancelled) {
                    processed = true;
                    break;
                }
                
				manager.saveTrackFile(currentItem,currentTrack, folderName, sourceKey, isLast);
				currentTrack.clear();
				processed = true;
			}
		 }
		 catch (Exception e) {
			throw new IOException(e.toString());
		 }
		 return processed;
	}
	
	  /**
	   * A null folder is ignored. Any exception is caught here and recorded with the folder name,
	   * so the remaining folders still run.
	   */
	  private void analyzeTrack(TrackFolder currentItem)
      {
   	   try {
          if (currentItem == null) {
            return;
            }
          if (forceRescan) {
        	  currentItem.close();
          }
          boolean modified = currentItem.isModified();
          String outFile = "";
          if (modified) {
        		outFile = saveTrackToFile(currentItem);
	          }
	          else {
	        	  // When the save step finds no items, the folder gets no result.
	        	  if (useCache && !currentItem.isOpen()) {
	        	  		if (!processSegments(currentItem)) {
	        	  			return;
	        	  		}
	        	  }
	          }
	          if (cancelled) {
	           return;
	          }
	          Vector tracks = null;
	          if (modified) {
	        	   // read the tracks from the saved run file
	              tracks = currentItem.listFiles(outFile);
	            }
	            else if (currentItem.isOpen()) {
	            	   // Only one retry: a second ApiException from getTracks escapes to the catch
	            	   // below and marks the run failed.
	            	   boolean retry = false;
	            	   try {
	            	   tracks = currentItem.getTracks();
	            	   }
	            	   catch (ApiException e) {
	            		   // file has an incompatible version
	            		   System.out.println("Re-analyzing becaue of version exception.");
	            		   tracks = null;
	            		   retry = true;
	            	   }
	            	   if (retry) {
		        		  if (!processSegments(currentItem)) {
		        	        	return;
		        	        }
		        		  tracks = currentItem.getTracks();
	            	   }
	              }
	            else {
	              tracks = currentItem.getFolders();
	              }
	        
	          if (cancelled) {
	            return;
	            }
	          // A missing feature list raises an IOException, which the catch below turns into a
	          // recorded failure.
	          FeatureList featureList = CatalogReader.getInstance().load(sourceKey);
	          if (featureList == null) {
	        	  throw(new IOException("Error loading feature table."));
	          }
	          TrailGrouper grouper = new TrailGrouper();
	          
	        if (cancelled) { 
	           return;
	          }
	          
	        Vector matches = grouper.groupTrail(tracks, featureList);
	        // The track vector obtained from the folder is emptied once it has been grouped.
	        tracks.removeAllElements();
	    	   Pair summary = new Pair(currentItem, matches);
	    	   results.addElement(summary);
	   	   }
	   	   catch (Exception e)
	   	   {
	   		   failed = true;
	   		   errorMessage += "Error analyzing track " + currentItem.getName() + " " + e.toString();
	   	   }
      }

	
	private void analyzeAll() {
		 Enumeration e = tracks.elements();
		 while (e.hasMoreElements()) {
			   TrackFolder currentItem = (TrackFolder)e.nextElement();
		      if (cancelled) {
		            break;
		         }
		      analyzeTrack(currentItem);
		      }

	}	
	

	
	/**
	 * On cancel the results are emptied, so callers see no partial output. Here errorMessage is
	 * replaced rather than appended.
	 */
	public void analyze() {
		try {
			 analyzeAll();
			 if (cancelled) {
				 // remove the results if we were cancelled
				 if (results != null) {
					 results.removeAllElements();
				 }
			 }
		} catch (Exception e) {
			if (!cancelled) {
				failed =true;
				errorMessage = e.toString();
			}
		}
	}
	
	/**
	 * Must be called before analyze() or run(); folders are processed in the order added.
	 */
	public void addTrack(TrackFolder trackFolder) {
		tracks.addElement(trackFolder);
	}
	
	public void setForceRescan(boolean rescan) {
		forceRescan = rescan;
		
	}
	
	public Vector getResults() {
		return results;
	}
	
	public boolean hasFailed() {
		return failed;
	}

	@Override
	public void refresh() {
		cancelled = true;
	}

	/**
	 * Same as analyze(), but it reports to the listener when not cancelled; an escaping exception
	 * is reported with null results.
	 */
	@Override
	public void run() {
		try {
			 analyzeAll();
			 if (cancelled) {
				 // remove the results 
				 if (results != null) {
					 results.removeAllElements();
				 }
			 }
			 else {
			 if (listener != null) {
				 listener.onResult(results, failed, errorMessage);
			 }
			 }
		} catch (Exception e) {
			if ((listener != null) && !cancelled) {
				listener.onResult(null, true, e.toString());
			}
		}
	}

	
	
}
