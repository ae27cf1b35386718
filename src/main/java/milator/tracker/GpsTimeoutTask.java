/*
 * Runs after the fixer's timeout and reports a failed fix to its callback.
 */
package milator.tracker;

import java.util.TimerTask;

class GpsTimeoutTask extends TimerTask {
	
	final GpsFixer owner;
	
	GpsTimeoutTask(GpsFixer fixer) {
		this.owner =  fixer;
	}

	@Override
	public void run() {
		owner.deliver(null, "GPS TIMEOUT.");
		owner.cancelTimeout();
	}
}
