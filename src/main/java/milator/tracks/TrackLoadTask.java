/*
 * Loads the segments of a list of track folders into one ZoomTrack and hands it to a
 * TrackResultListener. If no ZoomTrack was given, the first segment supplies it through
 * getLastPoint, and each later segment adds its points to it. A segment that throws is finished
 * through loadTrack, with the resort's view attached to TrackStore first, and then tried once
 * more. refresh cancels the load: loading stops and the ZoomTrack is cleared instead of reported.
 */
package milator.tracks;

import java.util.Enumeration;
import java.util.Vector;

import milator.tracker.ZoomTrack;
import milator.util.Refreshable;
import milator.view.ResortInfo;

public class TrackLoadTask implements Runnable, Refreshable{
	ZoomTrack tracker;
	TrackResultListener callback;
	String resortName;
	/**
	 * Volatile so a refresh from another thread is seen by the loops.
	 */
	private volatile boolean cancelled;
	boolean failed;
	String errorLog;
	Vector tracks;
	
	public TrackLoadTask(ZoomTrack tracker, TrackResultListener callback, String resortName){
		this.tracker = tracker;
		this.callback = callback;
		this.resortName = resortName;
		this.cancelled = false;
		this.failed=false;
		this.errorLog="";
		this.tracks = new Vector();
	}
	
	public void addTrack(TrackFolder t){
		this.tracks.addElement(t);
	}
	
	@Override
	public void refresh(){
		this.cancelled = true;
	}
	
    /**
     * A failure that survives the retry is logged against the whole folder, and the loop moves on
     * to the next folder.
     */
    private void loadAllTracks(){
    	Enumeration trackList = tracks.elements();
    	while(trackList.hasMoreElements() && ! cancelled){
    		TrackFolder curTrack = (TrackFolder)trackList.nextElement();
    		try {
    			Vector segList = curTrack.getItems();
    			Enumeration segTracks = segList.elements();
    			while(segTracks.hasMoreElements()){
    				if(cancelled) return;
    				TrackRecorder curSegment = (TrackRecorder)segTracks.nextElement();
    				try {
    					if(this.tracker == null){
    						this.tracker = curSegment.getLastPoint();
    					} else {
    						curSegment.addPoint(this.tracker);
    					}
    				} catch(Exception ex){
    					loadTrack(curSegment);
    				}
    			}
    		} catch (Exception ex){
    			this.failed=true;
    			this.errorLog += ("Loading track "+curTrack.getName()+" "+ex.toString());
    		}
    	}
    }
    private void loadTrack(TrackRecorder curSegment) throws TrackIOException {
    	ResortInfo info = SessionStore.getInstance().getResortInfo(resortName);
        TrackStore r = TrackStore.getInstance();
        r.attachView(info);
        curSegment.finish();

		if(this.tracker == null){
			this.tracker = curSegment.getLastPoint();
		} else {
			curSegment.addPoint(this.tracker);
		}
    }
    
	@Override
	public void run(){
		try {
			loadAllTracks();
			if(cancelled){
				if(this.tracker != null){
					this.tracker.clear();
				}
			} else {
				if(callback != null) {
					callback.onTrackResult(tracker,failed,errorLog);
				}
			}
		} catch(Exception ex){
			if(callback != null && ! cancelled){
				callback.onTrackResult(null,true,ex.toString());
			}
		}
	}

}
