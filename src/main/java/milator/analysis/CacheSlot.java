/*
 * Accumulates how one lift or run was traversed: a bitmap marks which segment positions of that
 * feature have been visited, and a TrailStats sums distance, altitude, time and speed of the fixes
 * assigned to it. LiftCache feeds each matched fix to update, which may first end the current pass
 * by calling release and then records the sample. release passes the stats to LiftCache through
 * evict, as primary or secondary stats depending on coverage, and then clears the slot for reuse.
 * read expects exactly the field order that write produces.
 */
package milator.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import milator.tracker.GpsPoint;
import milator.tracks.FeatureList;
import milator.tracks.FeatureRecord;

/** The cache slot helps to identify whether a track segment search result for
 * a given trail or lift is worth including in the results.  The CacheSlot
 * essentially tracks which parts of the trail or lift are being searched by
 * the track. */
public class CacheSlot {
    public int liftIndex;
    private int capacity;
    short bitCount;
    byte[] bits;
    private short lastSlot;
    TrailStats stats;
    GpsPoint lastPoint;
    
	public CacheSlot() {
		this.liftIndex = -1;
        this.capacity = -1;
        this.bits = null;
        this.stats = null;
        this.lastPoint = null;
	}

	CacheSlot(int liftIndex, int capacity) {
		this.liftIndex = liftIndex;
		this.capacity = capacity;
		// One byte per eight positions plus a spare bit, e.g. capacity 8 gives 2 bytes; update
		// only sets positions below capacity.
		this.bits = new byte[(capacity + 8) / 8];
		this.stats = new TrailStats();
		clear();
	}

	void clear() {
		for (int i = 0; i < this.bits.length; i++) {
			this.bits[i] = 0;
		}
		// With lastSlot at -1, the backward-jump test in update passes for any first position of 0
		// or more, since -1 - 2 is -3.
		this.lastSlot = -1;
		this.bitCount = 0;
		this.stats.reset();
		this.lastPoint = null;
	}

	public void read(DataInputStream in) throws IOException {
		this.capacity = in.readInt();
		int bytesLength = in.readInt();
		this.bits = new byte[bytesLength];
		for (int i = 0; i < bytesLength; i++) {
			this.bits[i] = in.readByte();
		}
		this.lastSlot = in.readShort();
		this.liftIndex = in.readInt();
		this.bitCount = in.readShort();
		this.stats = new TrailStats();
		this.stats.read(in);
		// A true flag means no lastPoint was written, mirroring write.
		if (in.readBoolean()) {
			this.lastPoint = null;
		} else {
			this.lastPoint = new GpsPoint();
			this.lastPoint.readFrom(in);
		}
	}

    /** Output the state of a cacheslot to a given stream */
	public void write(DataOutputStream out) throws IOException {
		out.writeInt(this.capacity);
		out.writeInt(this.bits.length);
		for (int i = 0; i < this.bits.length; i++) {
			out.writeByte(this.bits[i]);
		}
		out.writeShort(this.lastSlot);
		out.writeInt(this.liftIndex);
		out.writeShort(this.bitCount);
		this.stats.write(out);
		boolean lastPointNull = this.lastPoint == null;
		out.writeBoolean(lastPointNull);
		if (!lastPointNull) {
			this.lastPoint.writeTo(out);
		}
	}

	/** Called to update values in the cache slot when a new track segment is
	 * searched.
	 */
	void update(SegmentCandidate candidate, LiftCache liftCache, double distance,
			long elapsed, boolean newInRow, float elevation) {
	    
	    // The segment length is used as the bit position; a fix whose position is at or beyond
	    // capacity adds no sample, though it still becomes lastPoint.
	    short slot = (short) candidate.segment.getLength();
		if (slot < this.capacity) {
			// Moving back by two or more positions starts a new pass: with lastSlot 5, slot 4
			// continues but slot 3 releases the slot first.
			if (slot > this.lastSlot - 2) {
				if (newInRow) {
					float startLat = candidate.segment.getMinX();
					float startLon = candidate.segment.getMinY();
					double d = Double.MAX_VALUE;
					if (this.lastPoint != null) {
						d = this.lastPoint.distanceTo(startLat, startLon);
					}
					// On re-entry the slot is released if this fix is at least 25 closer to
					// (startLat, startLon) than lastPoint. With no lastPoint it is always released.
					double cd = 25.0D +
						candidate.point.distanceTo(startLat, startLon);
					if (cd <= d) {
						release(liftCache);
					}
				}
			} else {
				release(liftCache);
			}
			addSample(slot, candidate, distance, elapsed, elevation);
		}
		this.lastPoint = candidate.point;
	}

	void evict(LiftCache liftCache) {
	    
		// Well-covered passes go to this feature's primary bucket. Otherwise passes of 50 or more
		// go to its secondary bucket, shorter ones go to the shared -2 bucket only for non-lift
		// features, and a null feature drops them.
		if (isWorthKeeping(liftCache.lifts, false)) {
			liftCache.addStats(this.liftIndex, this.stats);
		} else {
			FeatureRecord feature = liftCache.lifts.getFeature(this.liftIndex);
			if (feature != null) {
				if (this.stats.distance < 50.0D) {
					if (feature.isNotLift()) {
						liftCache.addSecondaryStats(-2, this.stats);
					}
				} else {
					liftCache
							.addSecondaryStats(this.liftIndex, this.stats);
				}
			}
		}
	}

	void addSample(short slot, SegmentCandidate candidate, double distance,
			long elapsed, float altidude) {
		setBit(slot);
		this.lastSlot = slot;
		this.stats.distance += distance;
		this.stats.altitude += altidude;
		// Running mean of fix speed: average 4 over 3 fixes plus a speed of 8 gives (12 + 8) / 4 =
		// 5.
		this.stats.average = (this.stats.average * this.stats.count + candidate.point.speed)
				/ (this.stats.count + 1);
		this.stats.count += 1;
		if (this.stats.maximum < candidate.point.speed) {
			this.stats.maximum = candidate.point.speed;
		}
		this.stats.time += elapsed;
	}

	boolean hasBit(int position) {
		int byteCounter = position / 8;
		int rem = position % 8;
		// Positions are stored high bit first, so position 0 is 0x80 of byte 0; shifting left by
		// rem brings the wanted bit to 0x80.
		int mask = this.bits[byteCounter] << rem & 0x80;
		return mask == 128;
	}

	/**
	 * Weak mode rejects lifts outright. With capacity 4 or more, at least 60% of positions suffice
	 * (capacity 10 needs 6). Capacity 1 needs a distance of 80% of the feature length. Any other
	 * case needs more than half the positions and half the length, e.g. capacity 3 needs 2 bits.
	 */
	boolean isWorthKeeping(FeatureList lifts, boolean weak) {
		boolean result = false;
		FeatureRecord feature = lifts.getFeature(this.liftIndex);
		if ((feature == null) || (weak && feature.isLift()) || (this.bitCount == 0)) {
			return false;
		}
		if (this.capacity >= 4) {
			if (this.bitCount >= (int) (this.capacity * 0.6F)) {
				return true;
			}
		} else if (this.capacity == 1) {
			return this.stats.distance >= feature.getLength() * 0.8D;
		}
		if ((this.bitCount > (int) (this.capacity * 0.5F))
				&& (this.stats.distance >= feature.getLength() * 0.5D)) {
			result = true;
		}
		return result;
	}

	void setBit(int offset) {
		if (!hasBit(offset)) {
			int byteNum = offset / 8;
			int rem = offset % 8;
			// bitCount only grows for positions not already set, so it counts distinct visited
			// positions.
			this.bits[byteNum] = (byte) (this.bits[byteNum] | 1 << (byte) (7 - rem));
			this.bitCount = (short) (this.bitCount + 1);
		}
	}

	/**
	 * evict must run before clear, since clear resets the stats that evict hands over; accumulate
	 * adds their values into the page buckets, so the later reset does not change them.
	 */
	void release(LiftCache liftCache) {
		evict(liftCache);
		clear();
	}
}
