/*
 * Holds one TrailStats per feature type index, with null where no segment of that type was seen.
 * Segments are folded in with addSegment, and whole summaries are combined with mergeFrom. The
 * binary form is a version int, an entry count, then for each entry an empty flag followed by its
 * stats when it is not empty. toXml and toString render the non-null entries.
 */
package milator.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import milator.tracks.FeatureList;

public class SkiSummary {
	/**
	 * Indexed by FeatureList type constants; readFrom can replace the array with one sized by the
	 * stored count.
	 */
	TrailStats[] entries;
	private static final int VERSION = 1;
	
	public SkiSummary() {
		entries = new TrailStats[FeatureList.TYPE_COUNT];
		for (int i=0; i< FeatureList.TYPE_COUNT; i++) {
			entries[i] = null;
		}
	}
	
	public TrailStats getRun() {
		return getEntry(FeatureList.TYPE_RUN);		
	}
	
	
	public TrailStats getEntry(int type) {
		return entries[type];		
	}
	
	
	public void readFrom(DataInputStream stream) throws IOException {
		// The version is read only to advance the stream; its value is not used.
		int version = stream.readInt();
	
		int count = stream.readInt();
		// With a stored count of zero, the existing array is kept unchanged.
		if (count > 0) {
			entries = new TrailStats[count];
			for (int i=0; i< count; i++) {
				entries[i] = null;
			}
		}
	
		for (int i=0; i< count; i++) {
			boolean empty = stream.readBoolean();
			if (!empty) {
				TrailStats stats = new TrailStats();
				stats.read(stream);
				entries[i] = stats;
			}
			else {
				entries[i] = null;
			}
		}
	}

	public void writeTo(DataOutputStream stream) throws IOException {
		stream.writeInt(VERSION);
		int count = 0;
		if (entries != null) {
			count = entries.length;
		}
		stream.writeInt(count);
		for (int i=0; i<count; i++) {
			TrailStats entry = entries[i];
			boolean empty = (entry == null);
			stream.writeBoolean(empty);
			if (!empty) {
				entry.write(stream);
			}
		}
	}
	
	/**
	 * Iterates TYPE_COUNT slots of both arrays. A slot filled only in input adopts input's object
	 * itself, so later merges here also change input's entry; for example, with our blue null and
	 * theirs set, entries[blue] becomes their instance.
	 */
	public void mergeFrom(SkiSummary input) {
		for (int i=0; i< FeatureList.TYPE_COUNT; i++) {
			TrailStats ours = getEntry(i);
			TrailStats theirs = input.getEntry(i);
			if ( (ours != null ) && ( theirs != null ) ) {
				ours.merge(theirs);
			}
			else if ((ours == null) && (theirs != null)) {
				entries[i] = theirs;
			}
		}
	}
	
	public void addSegment(TrailSegment segment) {
		short type = segment.type;
		TrailStats stats = entries[type];
		if (stats == null) {
			stats = new TrailStats();
			entries[type] = stats;
		}
		// A lift only increments the count; its distance and time stats are not merged.
		if (type == FeatureList.TYPE_LIFT) {
			stats.count++;
		}
		else {
			TrailStats input = segment.stats;
			int count = stats.count;
			stats.merge(input);
			// The count is restored after merge, so it counts segments whatever merge does to it;
			// for example, a count of 3 becomes 4.
			stats.count = count + 1;
		}
	}
	
	public TrailStats getLift() {
		return getEntry(FeatureList.TYPE_LIFT);
	}
	
	public TrailStats getBlue() {
		return getEntry(FeatureList.TYPE_BLUE);
	}
	
	public TrailStats getGreen() {
		return getEntry(FeatureList.TYPE_GREEN);
	}
	
	public TrailStats getBlack() {
		return getEntry(FeatureList.TYPE_BLACK);
	}
	
	public TrailStats getUnknown() {
		return getEntry(FeatureList.TYPE_UNKNOWN);
	}
	
	public TrailStats getRed() {
		return getEntry(FeatureList.TYPE_RED);
	}
	
	/**
	 * Lifts emit only a count, runs emit the full stats, and other types also carry their type
	 * name. Altitude is written as an absolute value.
	 */
	public String toXml()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("<summary>");
		for (int i=0; i< FeatureList.TYPE_COUNT; i++) {
			TrailStats entry = entries[i];
			if (entry != null) {
				if (i == FeatureList.TYPE_LIFT) {
					buffer.append( "<lift  n=\"" + entry.count + "\"></lift>");
				}
				else if (i == FeatureList.TYPE_RUN) {
					buffer.append( "<run n=\"" + entry.count + "\" d=\"" + entry.distance + "\" max=\"" + entry.maximum + "\" avg=\"" + entry.average + "\" t=\"" + entry.time + "\" a=\"" + Math.abs(entry.altitude) + "\"></run>");
				}
				else {			
					String name = FeatureList.typeName((short)i);
					buffer.append( "<trail n=\"" + entry.count + "\" d=\"" + entry.distance + "\" max=\"" + entry.maximum + "\" avg=\"" + entry.average + "\" t=\"" + entry.time + "\" type=\"" + name + "\" a=\"" + Math.abs(entry.altitude) + "\"></trail>");
				}
			}
		}
		buffer.append("</summary>");
		return buffer.toString();

	}

	@Override
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		for (int i=0; i< FeatureList.TYPE_COUNT; i++) {
			TrailStats entry = entries[i];
			if (entry != null) {
				if (i == FeatureList.TYPE_LIFT) {
					buffer.append("#Lifts: " + entry.count + "\n");
				}
				else {
					// A type index not matched below gets the stats line without a label.
					if (i == FeatureList.TYPE_GREEN) {
						buffer.append("Green: ");
					}
					else if (i == FeatureList.TYPE_BLUE) {
						buffer.append("Blue: ");
					}
					else if (i == FeatureList.TYPE_RUN) {
						buffer.append("RUN: ");
					}
					else if (i == FeatureList.TYPE_BLACK) {
						buffer.append("Black: ");
					}
					else if (i == FeatureList.TYPE_UNKNOWN) {
						buffer.append("Unknown: ");
					}
					else if (i == FeatureList.TYPE_RED) {
						buffer.append("Red: ");
					}
					buffer.append(entry.toString() + "\n");
				}
			}
		}
		return buffer.toString();
	}
}
