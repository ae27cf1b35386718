/*
 * Local HTTP server for tests that blocks every request on one shared latch until release is
 * called. It then either forwards the request to another host and relays the answer, or answers
 * 503 with no body when no host was given. requests counts arrivals, so a test can wait until the
 * app's request is being held.
 */
package milator.test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A server that holds every request it gets until released, then hands it on to the server
 * stand-in, or refuses it when it has none: it keeps a download or an upload in progress for as
 * long as a test needs.
 */
public class HoldingServer {
	private final HttpServer server;
	private final CountDownLatch release = new CountDownLatch(1);
	public final AtomicInteger requests = new AtomicInteger();

	public HoldingServer(String forwardTo) throws IOException {
		// Port 0 lets the system pick a free port, read back by host(). The cached pool gives each
		// held request its own thread, so later requests are still accepted and counted.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			requests.incrementAndGet();
			try {
				// An interrupt ends the wait early, and the request is then answered as if
				// released.
				release.await();
			} catch (InterruptedException e) {
			}
			if (forwardTo == null)
				ex.sendResponseHeaders(503, -1);
			else
				forward(ex, forwardTo);
			ex.close();
		});
		server.start();
	}

	private static void forward(HttpExchange ex, String host) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ex.getRequestURI()).openConnection();
		c.setRequestMethod(ex.getRequestMethod());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null)
			c.setRequestProperty("Content-Type", type);
		byte[] body = ex.getRequestBody().readAllBytes();
		if (body.length > 0) {
			c.setDoOutput(true);
			c.getOutputStream().write(body);
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		byte[] answer = in == null ? new byte[0] : in.readAllBytes();
		// A length of -1 tells HttpServer there is no body. The forwarded status is kept even for
		// errors, whose body comes from getErrorStream.
		ex.sendResponseHeaders(c.getResponseCode(), answer.length == 0 ? -1 : answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers what it holds, and stops. */
	public void release() {
		release.countDown();
		// stop(1) waits up to one second for exchanges in progress, which gives the released
		// requests time to be answered.
		server.stop(1);
	}
}
