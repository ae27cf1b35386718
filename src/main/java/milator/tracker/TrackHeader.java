package milator.tracker;

public  class TrackHeader {
	
	final Track track;
	
	private long startTime;
	private long endTime;
	private int zoom;
			
	/**
	 * Values are stored as given. Only startTime has a getter.
	 */
	public TrackHeader(Track track, long startTime, long endTime, int zoom) {
		this.track = track;
		this.startTime = startTime;
		this.endTime = endTime;
		this.zoom = zoom;
	}
	
	public long getStartTime() {
		return startTime;
	}

	private static long lastId = 0;

	/**
	 * Names the file of one saved chunk: its start time, or, when that id was given out already
	 * (a chunk with no fix of its own keeps its track's earlier start), the next free one.
	 */
	public long getId() {
		synchronized (TrackHeader.class) {
			lastId = Math.max(startTime, lastId + 1);
			return lastId;
		}
	}
	
}
