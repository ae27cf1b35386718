/*
 * Contract for a named, path-addressed collection of tracks and nested folders that can be listed,
 * written, renamed, refreshed and closed, with checked failures as TrackIOException and, for
 * listing, ApiException. BatchTask refreshes folders in bulk, and TrackImporter renames each
 * folder it gets from TrackStore.openFolder before saving into it.
 */
package milator.tracks;

import java.io.OutputStream;
import java.util.Vector;

import milator.analysis.LiftCache;
import milator.util.ApiException;

//represents a collection of track entries
public interface TrackFolder {

	public String getName();

	public Vector listFiles(String title) throws TrackIOException, ApiException;

	public void writeTo(OutputStream writer, Object argument) throws java.io.IOException, MessageException;
	
	public void setSelected(boolean checked) ;
	
	public boolean contains(TrackFolder folder);
	
	public String getPath();
	
	public LiftCache loadAnalysis(String mapKey) throws TrackIOException;
	
	public void rename(String newPath) throws TrackIOException;
	
	public boolean isReadOnly();
	
	public Vector getItems();
	
	public Vector getTracks() throws TrackIOException, ApiException;
	
	public Vector getFolders() throws TrackIOException, ApiException;
	
	public String getRunFilePath();
	
	public void refresh() throws TrackIOException;
	
	public boolean isOpen();
	
	public void close() throws TrackIOException;

	public boolean isModified();
}
