package milator.tracks;

import java.util.Vector;

import milator.analysis.SkiSummary;

//anything we can plot on the polyline data
public interface Trackable {

	public abstract String getName();

	public abstract String getDescription(boolean format);
	
	public abstract void saveSummary(SkiSummary summary) throws TrackIOException;

	public String getPath();

	//returns whether it is selected
	public boolean toggleSelected(boolean fast);

	public Vector getChildren();
	
	//loads the track
	public void load() throws TrackIOException;
	
	/**
	 * BatchTask mode 2 calls load on each item and records a thrown TrackIOException as a failure,
	 * then continues.
	 */
	public boolean isLoaded();
	
	public boolean isEmpty();
	
	public void reset();
	
	public SkiSummary loadSummary();
}
