package milator.analysis;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import app.gis.geometry.LatLonPoint;
import spatial.index.rtree.RTreeSpatialIndex;
import milator.tracker.GpsPoint;
import milator.tracker.Track;
import milator.util.GeoMath;

/** Searches a track against an {@link RTreeSpatialIndex} of lifts and ski
 * runs and feeds the matches into a {@link LiftCache}.
 * This class is a singleton, created using the getInstance() method.
 */
public class RTreeSearch {
    /**
     * The instance, cursor and buffer ring are static and unsynchronised, so searches must not run
     * concurrently.
     */
    private static RTreeSearch instance = null;
    private static int cursor = 0;
    private static int bufferSize = 35;
    /* ring of reusable lookup buffers */
    private static TrailState[] buffers = new TrailState[bufferSize];
    private String label = null;
    
    /** Return the shared instance, creating it on first use. */
    public static RTreeSearch getInstance() {
        if (instance == null) {
            instance = new RTreeSearch();
        }
        return instance;
    }

    /**
     * A change of 10 or more in latitude or longitude is treated as a bad fix.
     */
    private boolean isFar(GpsPoint first, GpsPoint last) {
        if (last != null) {
            double latDiff = GeoMath.abs(last.lat - first.lat);
            double lonDiff = GeoMath.abs(last.lon - first.lon);
            
            if (latDiff >= 10.0D || lonDiff >= 10.0D) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Hands out the 35 buffers in turn and resets each one on reuse. A buffer's contents therefore
     * last only until 35 further lookups.
     */
    private static TrailState nextBuffer() {
        TrailState buffer = buffers[cursor];
        if (buffer == null) {
            buffer = new TrailState();
            buffers[cursor] = buffer;
        }
        cursor = (cursor + 1) % bufferSize;
        buffer.reset();
        return buffer;
    }
    
    /**
     * A point within 1e-05 of the previous one on both axes counts as a repeat and is not looked
     * up again.
     */
    private boolean isSame(GpsPoint first, GpsPoint last) {
        if (last != null) { 
            double latDiff = GeoMath.abs(last.lat - first.lat);
            double lonDiff = GeoMath.abs(last.lon - first.lon);
            if ((latDiff <= 1e-05D) && (lonDiff <= 1e-05D)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Each candidate is paired with the one before it. The first gets null and so adds no
     * distance.
     */
    void feedResults(Vector candidates, LiftCache liftCache) throws IOException
    {
        SegmentCandidate lastCandidate = null;
        Enumeration candidateEnumeration = candidates.elements();
        
        while (candidateEnumeration.hasMoreElements()) {
            SegmentCandidate candidate = (SegmentCandidate) candidateEnumeration.nextElement();
            liftCache.addFix(candidate, lastCandidate);
            lastCandidate = candidate;
        }
    } 
    
    /** 
     * Search for trails, using the given spatialIndex 
     * @param track the track to search
     * @param spatialIndex the data store to search
     * @param liftCache the lift cache which receives the search results 
     * 
     **/
    public void search(Track track, RTreeSpatialIndex spatialIndex, LiftCache liftCache) throws IOException {
        TrailMerger merger = new TrailMerger();
        Enumeration points = track.getPoints();
        boolean failed = false;
        GpsPoint lastPoint = null;
        while (points.hasMoreElements()) {
             GpsPoint point = (GpsPoint) points.nextElement();
             double lon = point.lon;
             double lat = point.lat;
             boolean far = false;
             boolean same = false;
             if (lastPoint != null) {
                 far = isFar(point, lastPoint);
             } 
             if (lastPoint != null) {
                 same = this.isSame(point,  lastPoint);
             } 
             // The point is replaced by lastPoint, so a skipped fix never becomes the baseline for
             // the next comparison.
             if (same || far) {
                 point = lastPoint;
             } else {
            
                 TrailState ts = nextBuffer();
                 // A failed lookup skips the point but still makes it the new baseline. The
                 // failure is logged once, after the whole track.
                 try {
                     ts.count = spatialIndex.nearestEntries(new LatLonPoint(lon, lat),
                         ts.segments, ts.distances);
    
                 } catch (Exception dae) {
                     failed = true;
                     lastPoint = point;
                     continue;
                 }
                 ts.point = point;
                 merger.mergeInto(ts);
             }
             lastPoint = point;
        }
        // Candidates still held by the merger are flushed before the results are read.
        merger.flushAll();
        Vector results = merger.getResults();
        liftCache.getLifts();
        /* 
         * feed the merged segments into the lift cache
         * */
        feedResults(results, liftCache);
        // The results vector is emptied once it has been fed.
        results.removeAllElements();
        if (failed) {
            SilentLog.log("Error ocurred during rtree lookup.");
        }
    }
}
