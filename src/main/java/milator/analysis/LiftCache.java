/*
 * Collects fixes matched to lifts and runs into a small fixed set of CacheSlots and totals
 * released slot stats into pages keyed by feature index. addFix routes each fix: fixes with no
 * segment go to the -2 secondary bucket, matched ones update the slot already following that
 * feature, take a free slot, or displace an existing one. A fix near the end of a mostly covered
 * lift calls flush, which releases run slots and that lift's slot, then emits pages as Records to
 * the output stream or prints them. finish does the same for non-lift features when the track
 * ends. read and write serialize slots and pages in matching order.
 */
package milator.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;
import milator.tracks.FeatureList;
import milator.tracks.FeatureRecord;
import milator.util.IntEnumerator;
import milator.util.IntKeyMap;

public class LiftCache {
	private CacheSlot[] slots;
	/**
	 * Keyed by feature index, or -2 for unmatched fixes; accumulate creates each value as a
	 * TrailStats[2] holding primary totals at 0 and secondary totals at 1.
	 */
	public IntKeyMap pages;

	FeatureList lifts;
	/**
	 * Length of slots when built from a FeatureList; read replaces it, but the array length read
	 * back comes from a separate count.
	 */
	private short slotCount = 3;
	/**
	 * Reused for every unmatched fix; accumulate adds its values into a bucket rather than storing
	 * it, so reuse does not alter earlier totals.
	 */
	static TrailStats scratchStats = new TrailStats();
	/**
	 * When null, flush and finish print pages instead of writing records.
	 */
	private DataOutputStream output;

    /** Create a lift cache.  */
	public LiftCache() {
		lifts = null;
		slots = null;
		pages = null;
		output = null;

    }

    /** Create a lift cache with a given list of lifts. */
	public LiftCache(FeatureList lifts) {
		this.lifts = lifts;
        slots = new CacheSlot[slotCount];
        pages = new IntKeyMap();
        this.output = null;
	}

	/**
	 * Called with the lift whose ride just ended; that lift's page is emitted last, after the
	 * pages of non-lift features.
	 */
	private void flush(int punctuatingLiftIndex) throws IOException {
		for (int i = 0, length = slots.length; i < length; i++) {
			CacheSlot slot = slots[i];
			if (slot != null) {
				slots[i] = null;
				int liftIndex = slot.liftIndex;
				FeatureRecord feature = lifts.getFeature(liftIndex);
				// Slots of other lifts are removed from the array without release, so their stats
				// reach no page.
				if (feature.isLift() && liftIndex != punctuatingLiftIndex) {
					/* ignore this slot */
				} else {
					slot.release(this);
				}
			}
		}

		IntEnumerator keys = pages.keys();
		while (keys.hasMore()) {
			int liftIndex = keys.nextInt();
			// The ending lift is skipped here because it is emitted separately below.
			if (liftIndex != punctuatingLiftIndex) {
				FeatureRecord feature = lifts.getFeature(liftIndex);
				if (feature.isLift() && liftIndex != punctuatingLiftIndex) {
					/* ignore this page */
				} else {
					if (output != null) {
						writeRecords(output, liftIndex);
					} else {
						printPage("", feature, liftIndex);
					}
				}
			}
		}

		if (output != null) {
			writeRecords(output, punctuatingLiftIndex);
		} else {
			printPage("Punctuating lift", lifts.getFeature(punctuatingLiftIndex), punctuatingLiftIndex);
		}
		// All pages are cleared, so pages of other lifts skipped above are discarded.
		pages.clear();
	}

	/**
	 * Emits one Record per non-null bucket, so a page yields a primary and then a secondary record
	 * with the same liftIndex.
	 */
	private void writeRecords(DataOutputStream o, int liftIndex) throws IOException {
		Record rec = new Record();
		TrailStats[] buckets = (TrailStats[]) (TrailStats[]) pages.get(liftIndex);

		for (TrailStats bucketStats : buckets) {
			if (bucketStats != null) {
				rec.assign(liftIndex, bucketStats);
				rec.write(o);
			}
		}
	}

	/**
	 * Bucket 0 is labelled Full and bucket 1 Partial.
	 */
	private void printPage(String prefix, FeatureRecord feature, int liftIndex) {
	    System.out.print(prefix + " " + feature.getName());
		TrailStats[] buckets = (TrailStats[]) pages.get(liftIndex);
		for (int i = 0, length = buckets.length; i < length; i++) {
			TrailStats stats = buckets[i];
			if (stats != null) {
				if (i == 0) {
					System.out.print(" Full " + stats.count + " dist = " + stats.distance);
				} else if (i == 1) {
					System.out.print(" Partial " + stats.count + " dist = " + stats.distance);
					System.out.print(" Partial " + stats.count);

				}
			}
		}
		System.out.println("");
	}

    /**
     * Read the records from a given data input stream.
     *
     * @param in   The stream to read records from.
     * @return     Vector of the records read.
     *
     * @throws IOException  If any error occurs while reading the input.
     */
	public static Vector readRecords(DataInputStream in)
			throws IOException {
		// Reads until EOFException; a stream ending mid-record drops that record, and any other
		// exception is rethrown as an IOException carrying its text.
		Vector entries = new Vector();
		try {
			while (true) {
				Record rec = new Record();
				rec.read(in);
				entries.addElement(rec);
			}
		} catch (EOFException e) {
			/* end of stream reached */
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
		return entries;
	}

	/** Get the list of lifts/trails used by this cache. */
	public FeatureList getLifts() {
		return lifts;
	}

	void addStats(int liftIndex, TrailStats stats) {
		accumulate(liftIndex, stats, true);
	}

	/**
	 * Each call counts as one entry, so average is the mean of the added averages, not weighted by
	 * their counts: a bucket at average 4, count 1 plus stats averaging 10 becomes 7 with count 2.
	 * Distance, altitude and time are summed and the larger maximum kept.
	 */
	void accumulate(int liftIndex, TrailStats stats, boolean isPrimary) {
		TrailStats[] buckets;

		if (!this.pages.containsKey(liftIndex)) {
			buckets = new TrailStats[2];
			buckets[0] = new TrailStats();
			buckets[1] = new TrailStats();
			this.pages.put(liftIndex, buckets);
		}
		buckets = (TrailStats[]) (TrailStats[]) this.pages.get(liftIndex);
		TrailStats accumStats = (isPrimary) ? buckets[0] : buckets[1];
		accumStats.distance += stats.distance;
		accumStats.altitude += stats.altitude;
		accumStats.time += stats.time;
		accumStats.average = (accumStats.average * accumStats.count + stats.average)
				/ (accumStats.count + 1);
		if (accumStats.maximum < stats.maximum) {
			accumStats.maximum = stats.maximum;
		}
		accumStats.count += 1;
	}

	public void read(DataInputStream in) throws IOException {
		this.slotCount = in.readShort();
		int slotCount = in.readInt();
		this.slots = new CacheSlot[slotCount];
		for (int i = 0; i < slotCount; i++) {
			// A true flag marks a null slot, as written by write.
			if (in.readBoolean()) {
				this.slots[i] = null;
			} else {
                CacheSlot slot = new CacheSlot();
				slot.read(in);
				this.slots[i] = slot;
			}
		}
		this.pages = new IntKeyMap();
		int pageCount = in.readInt();
		for (int i = 0; i < pageCount; i++) {
			int liftIndex = in.readInt();
			int bucketSize = in.readInt();
			TrailStats[] buckets = new TrailStats[bucketSize];
			for (int j = 0; j < bucketSize; j++) {
				if (in.readBoolean()) {
					buckets[j] = null;
				} else {
					TrailStats stats = new TrailStats();
					stats.read(in);
					buckets[j] = stats;
				}
			}
			this.pages.put(liftIndex, buckets);
		}
	}

	public void setOutput(DataOutputStream output) {
		this.output = output;
	}

    /**
     * Add a segment candidate to the cache, using the previous candidate
     * to derive the distance, elapsed time and altitude change.
     */
	void addFix(SegmentCandidate candidate, SegmentCandidate lastCandidate)
			throws IOException {
		// Steps over 100 in distance, or altitude changes of 100 or more, count as 0 so a position
		// jump does not inflate totals; elapsed is the absolute time gap between the two fixes.
		double distThresh = 100.0;
		/* if it is FIRST fix, we have no baseline for distance */
		double distance = 0.0d;
		long elapsed = 0;
		float altitude = 0;
		boolean differentLift = false;

		if (lastCandidate != null) {
			distance = candidate.point.distanceToPoint(lastCandidate.point);
			if (distance > distThresh) {
				/* jump too large - discard the distance */
				distance = 0.0d;
			}
			elapsed = Math.abs(candidate.point.time - lastCandidate.point.time);
			altitude = candidate.point.altitude - lastCandidate.point.altitude;
			if (Math.abs(altitude) >= distThresh) {
				altitude = 0;
			}
		}

		// Such fixes go to the secondary bucket at -2 as one single-count entry.
		if (candidate.segment == null || distance >= distThresh) {
			scratchStats.reset();
			scratchStats.distance += distance;
			scratchStats.altitude += altitude;
			scratchStats.average = candidate.point.speed;
			scratchStats.count = 1;
			scratchStats.maximum = candidate.point.speed;
			scratchStats.time = elapsed;
			addSecondaryStats(-2, scratchStats);
			return;
		}

		// A slot already following this feature takes the fix.
		for (int i = 0; i < this.slots.length; i++) {
			if ((this.slots[i] != null)
					&& (this.slots[i].liftIndex == candidate.segment.recordNumber)) {
				if (candidate.segment.isLeaf()) {
					FeatureRecord lift = lifts
							.getFeature(candidate.segment.recordNumber);
					double liftLength = lift.getLength();
					// A run fix near the end of a lift that is already mostly covered ends the
					// ride. With a length of 500, the slot needs a distance of 400 and the fix
					// must be within 100 of (endLat, endLon). This fix itself is not added.
					if (this.slots[i].stats.distance >= liftLength * 0.8D) {
						float endLat = candidate.segment.getMaxX();
						float endLon = candidate.segment.getMaxY();
						double distToEnd = candidate.point.distanceTo(endLat, endLon);
						if (distToEnd <= liftLength * 0.2D) {
							flush(candidate.segment.recordNumber);
							return;
						}
					}
				}
				// differentLift tells update the feature is being re-entered after a fix on
				// another feature or on none.
				if ((lastCandidate == null)
						|| (lastCandidate.segment == null)
						|| (lastCandidate.segment.recordNumber != candidate.segment.recordNumber)) {
					differentLift = true;
				}
				this.slots[i].update(candidate, this, distance, elapsed,
						differentLift, altitude);
				return;
			}
		}
		// A fix on a feature missing from the list is dropped.
		FeatureRecord feature = lifts
				.getFeature(candidate.segment.recordNumber);
		if (feature == null) {
			return;
		}
		// New slots are sized by the feature's segment count and start with newInRow false, so
		// their first fix never triggers a release.
		for (int i = 0; i < this.slots.length; i++) {
			if (this.slots[i] == null) {
				this.slots[i] = new CacheSlot(candidate.segment.recordNumber,
						feature.getSegmentCount());
				this.slots[i].update(candidate, this, distance, elapsed, false,
						altitude);
				return;
			}
		}
		// With no free slot, the first slot holding a well-covered non-lift pass is released and
		// reused.
		for (int i = 0; i < this.slots.length; i++) {
			if (this.slots[i].isWorthKeeping(lifts, true)) {
				this.slots[i].release(this);
				this.slots[i] = new CacheSlot(candidate.segment.recordNumber,
						feature.getSegmentCount());
				this.slots[i].update(candidate, this, distance, elapsed, false,
						altitude);
				return;
			}
		}
		// Otherwise the slot with the least accumulated distance is released and reused; ties keep
		// the lowest index. least stays -1 when no distance is below Double.MAX_VALUE, such as
		// with no slots.
		int least = -1;
		double leastDistance = Double.MAX_VALUE;

		for (int i = 0; i < this.slots.length; i++) {
			if (this.slots[i].stats.distance < leastDistance) {
				leastDistance = this.slots[i].stats.distance;
				least = i;
			}
		}
		if (least >= 0) {
			this.slots[least].release(this);
			this.slots[least] = new CacheSlot(candidate.segment.recordNumber,
					feature.getSegmentCount());
			this.slots[least]
					.update(candidate, this, distance, elapsed, false, altitude);
		}
	}

    /** Set lift/trail list used by subsequent operations */
	public void setLifts(FeatureList lifts) {
        this.lifts = lifts;
	}

	/**
	 * Ends a search: slots of non-lift features are released into pages, lift slots are dropped,
	 * and only non-lift pages are emitted before all pages are cleared.
	 */
	public void finish() throws IOException {
		for (int i = 0, length = this.slots.length; i < length; i++) {
			CacheSlot slot = this.slots[i];
			if (slot != null) {
				this.slots[i] = null;
				int liftIndex = slot.liftIndex;
				FeatureRecord feature = this.lifts.getFeature(liftIndex);
				if (!feature.isLift()) {
					slot.release(this);
				}
			}
		}

		IntEnumerator keys = this.pages.keys();
		while (keys.hasMore()) {
			int liftIndex = keys.nextInt();
			FeatureRecord feature = this.lifts.getFeature(liftIndex);
			if (!feature.isLift()) {
			    if (this.output != null) {
	                writeRecords(this.output, liftIndex);
	            } else {
                    printPage("", feature, liftIndex);
	            }
			}

		}
		this.pages.clear();
	}

	void addSecondaryStats(int liftIndex, TrailStats stats) {
		accumulate(liftIndex, stats, false);
	}

	/**
	 * Writes slotCount, then the slot array with a null flag before each slot, then each page's
	 * index, bucket count and flagged buckets; read consumes the same order.
	 */
	public void write(DataOutputStream out) throws IOException {
		out.writeShort(this.slotCount);
		int slotCount = this.slots.length;
		out.writeInt(slotCount);
		for (int i = 0; i < slotCount; i++) {
			CacheSlot slot = this.slots[i];
			out.writeBoolean(slot == null);
			if (slot != null) {
				slot.write(out);
			}
		}
		out.writeInt(this.pages.size());
		IntEnumerator keys = this.pages.keys();
		while (keys.hasMore()) {
			int liftIndex = keys.nextInt();
			out.writeInt(liftIndex);
			TrailStats[] buckets = (TrailStats[]) (TrailStats[]) this.pages
					.get(liftIndex);
			int bucketSize = buckets.length;
			out.writeInt(bucketSize);
			for (int j = 0; j < bucketSize; j++) {
				TrailStats stats = buckets[j];
				out.writeBoolean(stats == null);
				if (stats != null) {
					stats.write(out);
				}
			}
		}
	}

}
