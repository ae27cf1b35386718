package milator.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A class which captures statistics for a particular ski trail/lift */
public class TrailStats {
	/**
	 * read and write use this field order: a double, an int, a long and three floats, 32 bytes per
	 * entry.
	 */
	public double distance;
	public int count;
	public long time;
	public float average;
	public float maximum;
	public float altitude;

	/** Create a new TrailStats with default values, see reset() 
	 * @see reset 
	 */
	public TrailStats() {
		reset();
	}

	
	/** Set the values of the trail stats to their defaults */
	public void reset() {
		this.distance = 0.0D;
		this.count = 0;
		this.time = 0L;
		this.average = 0.0F;
		this.maximum = 0.0F;
		this.altitude = 0.0F;
	}

	/** Read a TrailStats entry from a given stream */
	public void read(DataInputStream in) throws IOException {
		this.distance = in.readDouble();
		this.count = in.readInt();
		this.time = in.readLong();
		this.average = in.readFloat();
		this.maximum = in.readFloat();
		this.altitude = in.readFloat();
	}

	/** Write a TrailStats entry to a given stream */
	public void write(DataOutputStream out) throws IOException {
		out.writeDouble(this.distance);
		out.writeInt(this.count);
		out.writeLong(this.time);
		out.writeFloat(this.average);
		out.writeFloat(this.maximum);
		out.writeFloat(this.altitude);
	}

	/** Merge the stats in another TrailStats instance into this one .*/
	public void merge(TrailStats stats) {
		// Averages are weighted by count: 10 over 2 samples merged with 20 over 3 gives 16. When
		// both counts are zero, the larger average is kept.
		this.distance += stats.distance;
		this.time += stats.time;
		int totalCount = this.count + stats.count;
		if (totalCount > 0) {
			this.average = (this.average * this.count + stats.average * stats.count)
					/ totalCount;
		} else {
			this.average = Math.max(this.average, stats.average);
		}
		this.count += stats.count;
		this.maximum = Math.max(this.maximum, stats.maximum);
		// Altitude adds magnitudes, so -30 merged with 40 gives 70, not 10.
		this.altitude = (Math.abs(this.altitude) + Math.abs(stats.altitude));
	}

	/** Return a string representation of this TrailStat */
	@Override
	public String toString() {
		return "d=" + this.distance + ":n=" + this.count + ":t="
				+ this.time + "avg=" + this.average + "max=" + this.maximum
				+ "alt=" + this.altitude;
	}
}
