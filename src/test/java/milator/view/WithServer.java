/*
 * Starts the app before each test and stops the server that AppState.startApp returned after it.
 */
package milator.view;

import org.junit.After;
import org.junit.Before;

import mapserver.MapServer;
import milator.test.AppState;

/** Tests that start the app pointed at a running server stand-in. */
public abstract class WithServer {
	MapServer server;

	@Before
	public void startServer() throws Exception {
		server = AppState.startApp();
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
