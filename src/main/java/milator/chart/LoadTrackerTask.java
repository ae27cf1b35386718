/*
 * Fetches a recorder's track on its own thread and hands it to a playback task's onTrackLoaded;
 * any exception while fetching is passed on as a null track.
 */
package milator.chart;

import milator.tracker.Track;
import milator.tracks.TrackRecorder;

class LoadTrackerTask implements Runnable {

	final PlaybackTask owner;

	private PlaybackTask task;
	private TrackRecorder route;

	LoadTrackerTask(PlaybackTask o, PlaybackTask t, TrackRecorder r) {
		owner = o;
		this.task = t;
		this.route = r;
	}

	private Track loadTrack() {
		try {
			Track track = route.getTrack();
			return track;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void run() {
		Track track = loadTrack();
		task.onTrackLoaded(track);
	}
} // LoadTrackerTask
