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
	
}
