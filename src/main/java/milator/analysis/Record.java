package milator.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** This class corresponds to a trail record.  It maps the feature index
    and the TrailStats of the trail */
public class Record {

	int liftIndex = -1;
	TrailStats stats = null;

	public Record() {
    }

	public int getLiftIndex() {
		return liftIndex;
	}

	/**
	 * Stores the given stats by reference and copies nothing.
	 */
	public void assign(int index, TrailStats stats) {
		this.liftIndex = index;
		this.stats = stats;
	}

	/**
	 * Reads the int index and then the stats, the same order write() uses. write() needs stats to
	 * be set first.
	 */
	public void read(DataInputStream strm) throws IOException {
		this.liftIndex = strm.readInt();
		stats = new TrailStats();
		stats.read(strm);
	}

	public void write(DataOutputStream strm) throws IOException {
		strm.writeInt(liftIndex);
		stats.write(strm);
	}

	public TrailStats getStats() {
		return stats;
	}

}
