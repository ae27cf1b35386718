/*
 * Loads a marker-delimited text file into a three-level TreeBase and passes the result to a
 * LoadCallback; it is meant to run as a Runnable. An "__L1" line is followed by one value line
 * that becomes a top-level node. An "__L2" line is followed by one line that becomes a child of
 * the latest top-level node. An "__L3" line is followed by two lines stored as a Pair leaf under
 * the latest second-level node, and every other line is skipped. run() calls load, then reports
 * the tree or the saved error message unless refresh() has set the cancelled flag.
 */
package milator.tracks;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import milator.util.FileUtil;
import milator.util.Pair;
import milator.util.Refreshable;
import milator.util.TreeBase;
import milator.util.TreeNode;

/**
 * Loads a three-level tree from a text file and reports the result
 * to a callback.
 */
public class MapLoader implements Runnable, Refreshable {
    private static String countryTag = "country";
    private static String stateTag = "state";
    private static String skiTag = "ski";
    private static String nameTag = "name";
    private static String keyTag = "key";
    
    private String path;
    private LoadCallback callback;
    private TreeBase store;
    private String message;
    /**
     * Volatile so that a refresh() made on another thread is visible to run() when it checks the
     * flag before calling back.
     */
    private volatile boolean cancelled;

    public MapLoader(String filePath, LoadCallback callback) {
        path = filePath;
        this.callback = callback;
        store = null;
        message = "";
        cancelled = false;
    }

    private boolean isCancelled() {
        return cancelled;
    }

    public boolean load(String filePath) {
        return loadFile(filePath);
    }
 

 public boolean loadFile (String filePath)
   {
	  boolean fileRead = false;
 
	 // A missing file returns false without touching message, so run() reports the failure with
	 // the empty message set in the constructor.
	 if(FileUtil.exists(filePath))
     { 
		 
		 InputStream fin = null;
         InputStreamReader isr = null;
         LineNumberReader lnr = null;
         TreeNode back = null;
		 long time1 = System.currentTimeMillis();
		 try { 
			 // A new tree is created on every call, replacing any earlier result.
			 store = TreeBase.create();
			 File file = new File(filePath);
			 fin = new FileInputStream(file);
		     isr = new InputStreamReader(fin);
		     lnr = new LineNumberReader(isr);
			 TreeNode front = null;
			 try {
				String line = null;
				while((line = lnr.readLine()) != null) {
					if(line.equals("__L1")) {
						String frontString = lnr.readLine();
						front = store.newNode(false);
						front.setValue(frontString);
						store.addChild(front);
						continue;
					}
					
					if(line.equals("__L2")) {
						String countryString = lnr.readLine();
						back = store.newNode(false);
						back.setValue(countryString);
						// Requires an earlier "__L1" line; without one, front is null, the
						// NullPointerException is caught below, and the load fails with that
						// exception's text as the message.
						front.addChild(back);
						continue;
					}
					
					if(line.equals("__L3")) {
						// readLine returns null at end of input, so a record cut short stores null
						// inside the Pair instead of failing.
						String leaf1 = lnr.readLine();
						String leaf2 = lnr.readLine();
						Pair p = new Pair(leaf1, leaf2);
						TreeNode leaf = store.newNode(true);
						leaf.setValue(p);
						back.addChild(leaf);
						continue;
					}
					
				} 
			    
				long time2 = System.currentTimeMillis();
	         	long time = time2 - time1;
	            System.out.println("Time taken = "+time);
			    fileRead = true;
	         }
		     catch (EOFException e) {
	         	// An EOFException still counts as success, keeping whatever nodes were added
	         	// before it.
	         	long time2 = System.currentTimeMillis();
	         	long time = time2 - time1;
	        	 System.out.println("Time taken = "+time);
	        	 fileRead = true;
	         	}
	         catch (Exception e)
	          {
	        	  fileRead = false;
	        	  message = e.toString();

	          }
		 }
		 catch (Exception e)
		 	{
			 	fileRead = false;
			 	message = e.toString();
		 	}
		 finally
		 {
			  // Only the FileInputStream is closed; closing it releases the file that both readers
			  // wrap.
			  if (fin != null)
				{
				  try {
				     fin.close();
				  	} catch (Exception e) {};
				}
		 }
		
     } 	 
	   
	   return fileRead; 

   }

 
   @Override
   public void refresh() {
       cancelled = true;
       
   }

    @Override
    public void run() {
        // Load the file
        boolean ok;
        ok = load(path);
        
        // and then notify the callback.
        
        if (ok) {           
            // Cancellation is checked only after load returns, so a refresh() during parsing lets
            // the file be read completely but suppresses the report.
            if (!isCancelled()) {
                if (callback != null) {
                    callback.onLoadFinished(true, store, "");
                }
            }
        } else {
            if (!isCancelled()) {
                if (callback != null) {
                    callback.onLoadFinished(false, null, message);
                }
            }
        }
    }
}
