/*
 * Runs on TrackManager's save timer and saves the target's track with false; the final save in
 * stopTracking passes true.
 */
package milator.tracker;

import java.util.TimerTask;

class PeriodicSaveTask extends  TimerTask {
	
	final TrackManager owner;
	TrackManager target;
	
	public PeriodicSaveTask(TrackManager owner, TrackManager target) {
		this.owner = owner;
		this.target = target;
	}
	
	
	@Override
	public void run() {
		target.saveTrack(false);
	}
	
}
