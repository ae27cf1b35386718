package milator.tracks;

import java.util.Enumeration;
import java.util.Vector;

import milator.tracker.ZoomTrack;
import milator.util.Refreshable;
import milator.view.ResortInfo;

/**
 * Loads the added tracks into one ZoomTrack on a background thread. refresh() cancels it.
 */
public class TrackLoadTask implements Runnable, Refreshable{
	ZoomTrack tracker;
	LoadCallback callback;
	String resortName;
	private boolean cancelled;
	boolean failed;
	String errorLog;
	Vector tracks;
	
	public TrackLoadTask(ZoomTrack tracker, LoadCallback callback, String resortName){
		this.tracker = tracker;
		this.callback = callback;
		this.resortName = resortName;
		this.cancelled = false;
		this.failed=false;
		this.errorLog="";
		this.tracks = new Vector();
	}
	
	public void addTrack(Track t){
		this.tracks.addElement(t);
	}
	
	@Override
	public void refresh(){
		this.cancelled = true;
	}
	
    /**
     * A null tracker is taken from the first segment, and later segments load into it.
     */
    private void loadAllTracks(){
    	Enumeration trackList = tracks.elements();
    	while(trackList.hasMoreElements() && ! cancelled){
    		Track curTrack = (Track)trackList.nextElement();
    		try {
    			Vector segList = curTrack.getSegments();
    			Enumeration segTracks = segList.elements();
    			while(segTracks.hasMoreElements()){
    				if(cancelled) return;
    				TrackSegment curSegment = (TrackSegment)segTracks.nextElement();
    				try {
    					if(this.tracker == null){
    						this.tracker = curSegment.getTrack();
    					} else {
    						curSegment.loadInto(this.tracker);
    					}
    				} catch(Exception ex){
    					// Retries after attaching the resort view and finishing the segment. A
    					// second failure abandons the rest of this track.
    					loadTrack(curSegment);
    				}
    			}
    		} catch (Exception ex){
    			this.failed=true;
    			this.errorLog += ("Loading track "+curTrack.getName()+" "+ex.toString());
    		}
    	}
    }
    private void loadTrack(TrackSegment curSegment) throws TrackLoadException {
    	ResortInfo info = TrackManager2.getInstance().getResortInfo(resortName);
        TrackRegistry r = TrackRegistry.getInstance();
        r.attachView(info);
        curSegment.finish();

		if(this.tracker == null){
			this.tracker = curSegment.getTrack();
		} else {
			curSegment.loadInto(this.tracker);
		}
    }
    
	@Override
	public void run(){
		try {
			loadAllTracks();
			// A cancelled load clears the tracker and does not call back.
			if(cancelled){
				if(this.tracker != null){
					this.tracker.clear();
				}
			} else {
				if(callback != null) {
					callback.onLoadFinished(tracker,failed,errorLog);
				}
			}
		} catch(Exception ex){
			if(callback != null && ! cancelled){
				callback.onLoadFinished(null,true,ex.toString());
			}
		}
	}

}
