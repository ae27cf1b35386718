package milator.tracks;

//receives the result of a batch task
public interface TaskListener {
	/**
	 * mode echoes the BatchTask mode: 0 names, 1 files, 2 tracks, 3 folders.
	 */
	public void onResult(int mode, boolean success, String message);
}
