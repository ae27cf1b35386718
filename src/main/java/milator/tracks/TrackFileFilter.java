/*
 * Accepts a file name only when it ends with the owning importer's trackSuffix, which is read on
 * every call; a null name is rejected.
 */
package milator.tracks;

import java.io.File;
import java.io.FilenameFilter;

//filters of track files
class TrackFileFilter implements FilenameFilter {

	final TrackImporter importer;

	TrackFileFilter(TrackImporter importer) {
		this.importer = importer;
	}

	public boolean accept(File dir, String name) {
		boolean accept = false;
		if (name != null && name.endsWith(this.importer.trackSuffix)) {
			accept = true;
		}
		return accept; 
	}
}
