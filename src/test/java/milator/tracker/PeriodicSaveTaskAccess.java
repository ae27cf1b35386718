/*
 * Test access point that builds a PeriodicSaveTask, passing the service as both arguments, and
 * runs it directly.
 */
package milator.tracker;

/** Runs the recording service's periodic save now, as its timer runs it every 15 minutes. */
public class PeriodicSaveTaskAccess {
	private final PeriodicSaveTask task;

	public PeriodicSaveTaskAccess(TrackManager service) {
		task = new PeriodicSaveTask(service, service);
	}

	public void run() {
		task.run();
	}
}
