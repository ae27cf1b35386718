/*
 * Imports plain-text track files from a map's directory into TrackStore. run times importTracks
 * and passes its success flag and error text, plus the elapsed milliseconds, to the listener.
 * importTracks lists the directory through TrackFileFilter, reads each file as alternating
 * latitude and longitude lines, and saves the points in segments of ten into a folder opened and
 * renamed for that file.
 */
package milator.tracks;

import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.LineNumberReader;

import milator.tracker.GpsPoint;
import milator.tracker.Track;

//importer class
public class TrackImporter implements Runnable {
	private String mapKey;
	private String label;
	/**
	 * The suffix TrackFileFilter matches; it is package-visible and read on each accept call, so
	 * changing it changes which files are imported.
	 */
	String trackSuffix = ".track";
	private TrackFileFilter fileFilter;

	private ImportListener listener;
	private boolean success; 
	private String errorMessage; 
	private static float sampleScale = 1024;

	//constructor
	public TrackImporter(String mapKey, String label, ImportListener listener) {
		this.mapKey = mapKey;
		this.label = label;
		this.listener = listener;
		fileFilter = new TrackFileFilter(this);
		success = false;
		errorMessage = "";
	}

	//reads text track files - each point written on the first line as latitude
	//second line as longitude
	public void importTracks(String mapKey, String label) {

		TrackStore trackStore = TrackStore.getInstance();
		Track trackBuilder = new Track();
		String parentPath = SessionStore.getInstance().getMapDir(mapKey, null, false);
		String trackPath = parentPath;
		// File.list returns null when the path is not a readable directory; the for-each then
		// throws and the import reports failure.
		String [] files = listTrackFiles(trackPath);
		LineNumberReader reader = null;
		try {
			for ( String file : files) {
				String fileName = trackPath + file;
				File ioFile = new File (fileName);
				//parse the file and put the data in buffers
				reader = new LineNumberReader (new FileReader(ioFile));
				int currentLineNumber = 0;
				float lat=0; 
				float lng=0;
				Track currentSegment=null;
				TrackFolder trackFolder = trackStore.openFolder(mapKey, label);
				String trackName = " ___" + file;
				trackFolder.rename(trackName);
				int pointsSaved = 0;
				while (true) {
					try {
						String latLine  = reader.readLine(); 
						if (latLine == null) {
							break;
						}
						++currentLineNumber;
						lat = Float.parseFloat (latLine);
						String lngLine = reader.readLine();
						++currentLineNumber;
						// A missing or non-numeric line throws here (NullPointerException or
						// NumberFormatException); only EOFException is caught inside the loop, so
						// this ends the whole import as a failure.
						lng = Float.parseFloat (lngLine);
						++pointsSaved;
						if (currentSegment == null) {
							currentSegment = new Track();
						}
						currentSegment.addPoint(new GpsPoint(lat, lng, 20, pointsSaved % 10, Float.NaN, sampleScale));
						// Every tenth point flushes the segment with last set to false; 25 points
						// are saved at 10 and 20, leaving 5 for the final save.
						if (pointsSaved % 10 == 0) {
							trackStore.saveTrackData (currentSegment, mapKey, trackFolder, false);
							System.out.println("Saving track in the middle");
							currentSegment = null;
						}
					} catch (EOFException exp) {
						break;
					}
				}
				reader.close();
				if (currentSegment != null) {
					System.out.println("Saving track at the end");
					trackStore.saveTrackData (currentSegment, mapKey, trackFolder, true);
				} else {
					// When the point count is a multiple of ten, zero included, nothing is
					// pending, so an empty Track is saved with last set to true.
					trackStore.saveTrackData (trackBuilder, mapKey, trackFolder, true);					
				}
			}
			success = true;
		}catch (Exception e) {
			success = false; 
			errorMessage = e.toString();
		} finally {
			if (reader != null) try { reader.close(); } catch (Exception e) {}
		}
	}

	//filter for track files only, if there are any decoys in the folder
	String[] listTrackFiles(String path) {
		File folder = new File(path);
		String [] files = folder.list(fileFilter);
		return files;
	}

	public void run() {
		long startTime = System.currentTimeMillis();
		importTracks(mapKey, label);
		long endTime = System.currentTimeMillis();
		long delta = endTime - startTime;
		if (listener != null) {
			listener.onDone(success, errorMessage + " Time taken=" + delta);
		}
	}
}
