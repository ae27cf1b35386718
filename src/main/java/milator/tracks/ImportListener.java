package milator.tracks;

//notified when an import finishes
public interface ImportListener {
	/**
	 * Called once from TrackImporter.run; the message ends with the elapsed time in milliseconds.
	 */
	public void onDone(boolean success, String message);
}
