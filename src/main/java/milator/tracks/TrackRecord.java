/*
 * Plain holder for a track's name, path and upload mode, all public and mutable.
 */
package milator.tracks;

public class TrackRecord {
	public String name;
	public String path;
	public UploadMode mode;

	public TrackRecord(String name, String path, UploadMode mode) {
		this.name = name;
		this.path = path;
		this.mode = mode;
	}
}
