package milator.util;

import java.util.Vector;

/**
 * One queued file download of a DownloadQueue: the url, the local path, and the form params
 * (posted in bulk mode when not null).
 */
public class DownloadTask {
	public final String url;
	public final String path;
	public final Vector params;

	public DownloadTask(String url, String path, Vector params) {
		this.url = url;
		this.path = path;
		this.params = params;
	}
}
