/*
 * Starts the app, installs the alpine_test map and opens its l.qix before each test, stopping the
 * server after. The first test checks that nearestEntries fills the given arrays with up to three
 * records sorted by distance, each carrying the feature id, segment position and bounds, and that
 * a point far from the resort finds nothing. The second test checks that open shares one index per
 * folder, that a closed index finds nothing, and that a folder without l.qix gives null.
 */
package spatial.index.rtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gis.geometry.LatLonPoint;
import mapserver.MapServer;
import milator.test.AppState;
import milator.tracks.SessionStore;
import spatial.index.IndexRecord;

/** The installed map's l.qix, as the analysis searches it for each fix. */
@RunWith(RobolectricTestRunner.class)
public class RTreeSpatialIndexTest {
	MapServer server;
	RTreeSpatialIndex index;

	@Before
	public void open() throws Exception {
		server = AppState.startApp();
		AppState.installMap("alpine_test", "Alpine Test Resort");
		index = RTreeSpatialIndex.open(SessionStore.getInstance().getMapPath("alpine_test"), "l.qix");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void theNearestSegmentComesFirstWithItsFeaturePositionAndTravelDirection() {
		// On the third segment of the Gondola Valley lift (id 1), which runs up to the north-east.
		IndexRecord[] found = new IndexRecord[3];
		double[] metres = new double[3];
		int n = index.nearestEntries(new LatLonPoint(46.0025f, 7.7356f), found, metres);
		assertTrue(n >= 1);
		// recordNumber is the feature id, and getLength is the segment's zero-based position, 2
		// for the third.
		assertEquals(1, found[0].recordNumber);
		assertEquals(2, found[0].getLength());
		assertTrue(found[0].isLeaf());
		// The bounds put latitude on X and longitude on Y: minX 46.0000, minY 7.7325.
		assertEquals(46.0000, found[0].getMinX(), 1e-4);
		assertEquals(7.7325, found[0].getMinY(), 1e-4);
		assertEquals(46.0050, found[0].getMaxX(), 1e-4);
		assertTrue("" + metres[0], metres[0] < 5);
		for (int i = 1; i < n; i++)
			assertTrue(metres[i - 1] <= metres[i]);

		// A trail runs downhill: Blue Valley Run (id 10) starts its first segment at the top.
		n = index.nearestEntries(new LatLonPoint(46.0080f, 7.7485f), found, metres);
		assertEquals(10, found[0].recordNumber);
		assertEquals(0, found[0].getLength());
		assertEquals(46.0100, found[0].getMinX(), 1e-4);

		// A point well away from every segment returns a count of 0.
		assertEquals(0, index.nearestEntries(new LatLonPoint(45.9000f, 7.6000f), found, metres));
	}

	@Test
	public void theSameFolderReusesItsOpenIndexAndAClosedOrMissingOneFindsNothing() throws Exception {
		// The trailing slash is stripped from the map path; opening the same folder twice returns
		// the same object.
		String folder = SessionStore.getInstance().getMapPath("alpine_test").replaceAll("/$", "");
		RTreeSpatialIndex unslashed = RTreeSpatialIndex.open(folder, "l.qix");
		assertSame(unslashed, RTreeSpatialIndex.open(folder, "l.qix"));

		unslashed.close();
		// A closed index answers 0 instead of throwing.
		assertEquals(0, unslashed.nearestEntries(new LatLonPoint(46.0025f, 7.7356f), new IndexRecord[3], new double[3]));

		File copy = new File(folder + "_copy");
		copy.mkdirs();
		Files.copy(new File(folder, "gis.properties").toPath(), new File(copy, "gis.properties").toPath());
		// The copied folder holds gis.properties but no l.qix, and open returns null.
		assertNull(RTreeSpatialIndex.open(copy.getPath(), "l.qix"));
	}
}
