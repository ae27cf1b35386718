/*
 * Runs one batch operation over a Vector of items, chosen by a mode from 0 to 3 that a prepare
 * method sets together with the items. execute dispatches on the mode, and each step keeps going
 * past failing items while appending their exception text to one error string. The listener then
 * gets the mode, the overall success flag and that text. run lets a thread do the same.
 */
package milator.tracks;

import java.util.Enumeration;
import java.util.Vector;

//used for batch processing of local files
public class BatchTask implements Runnable {
	private TaskListener listener;
	private int mode;
	private Vector items;
	/**
	 * Set to true and empty only in the constructor, so running the same instance again carries
	 * earlier failures into the next report.
	 */
	private boolean success;
	private String errors;

	public BatchTask(TaskListener listener, int mode) {
		this.listener = listener;
		this.mode = mode;
		this.success = true;
		this.errors = "";
	}

	//renames each entry
	private void processNames() {
		String path = null;
		SessionStore store = SessionStore.getInstance();
		Enumeration enumerator = items.elements();
		while ( enumerator.hasMoreElements() ) {
			// The cast sits outside the try, so an item of the wrong type stops the loop and is
			// reported through execute's outer catch instead of being skipped.
			path = (String) enumerator.nextElement();
			try {
				store.deleteMap(path);
			} catch (Exception e) {
				success = false;
				errors += e.toString();
			}
		}//while go through entries
	}

	private void processFiles() {
		SessionStore store = SessionStore.getInstance();
		Enumeration enumerator = items.elements();
		while ( enumerator.hasMoreElements() ) {
			String file = (String) enumerator.nextElement();
			try {
				store.deleteTracks(file);
			} catch (Exception e) {
				success = false;
				errors += e.toString();
			}
		}//while go through entries		
	}

	//loads each track
	private void processTracks() {
		Enumeration enumerator = items.elements();
		while ( enumerator.hasMoreElements() ) {
			Trackable trackable = (Trackable) enumerator.nextElement();
			try {
				trackable.load();
			} catch (Exception e) {
				success = false;
				errors += e.toString();
			}
		}//while go through entries		
	}

	//refreshes each folder
	private void processFolders() {
		Enumeration enumerator = items.elements();
		while ( enumerator.hasMoreElements() ) {
			TrackFolder trackable = (TrackFolder) enumerator.nextElement();
			try {
				trackable.refresh();
			} catch (Exception e) {
				success = false;
				errors += e.toString();
			}
		}//while go through entries
	}

	public void execute() {
		try {

			// A mode outside 0 to 3 processes nothing and reports success with an empty message;
			// if no prepare call was made, items is still null, the chosen step throws, and the
			// catch below reports the failure.
			switch (mode) {
			case 0:
				processNames();
				break;
			case 1:
				processFiles();
				break;
			case 2:
				processTracks();
				break;
			case 3:
				processFolders();
				break;
			}
			if (listener != null) {
				listener.onResult(mode, success, errors);
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onResult(mode, false, e.toString());
			}
		}//catch
	}

	public void prepareNames(Vector files) {
		mode = 0;
		items = files;
	}

	public void prepareFiles(Vector files) {
		mode = 1;
		items = files;
	}

	public void prepareTracks(Vector files) {
		mode = 2;
		items = files;
	}

	public void prepareFolders(Vector files) {
		mode = 3;
		items = files;
	}

	public void run() {
		execute();
	}
}
