/*
 * Serves the nodes of a read-only R-tree to the index code. The constructor reads the whole file
 * into data, checks the header and parses the root page. Later descents call chooseSubtree, which
 * parses each child page on demand through readNode. Parsed pages are kept in nodes, keyed by byte
 * offset, so each page is built at most once and the same Node object is returned every time.
 * Nothing is ever written back, and close drops both the buffer and the cache.
 */
package app.spatial.cache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;

import app.gis.config.AppConfig;
import app.gis.geometry.Rectangle;
import spatial.index.IndexRecord;
import spatial.index.rtree.AbstractPageStorage;
import spatial.index.rtree.IndexException;
import spatial.index.rtree.Node;

/**
 * Read-only page storage of an R-tree file (a map's l.qix), loaded whole into memory.
 * <p>
 * Layout, big-endian, in pages of index.spatial.storage.pagesize bytes:
 * <pre>
 * page 0 (header): int magic 0x51495831 ("QIX1"), int pageSize, long rootOffset
 * each node, at a byte offset that is a multiple of pageSize (never 0):
 *   byte leaf (1 or 0), int entryCount (at most index.spatial.rtree.maxnodecapacity), then
 *   leaf entry:  int recordNumber, int shapeType, int offset, int contentLength,
 *                float lat1, float lon1, float lat2, float lon2
 *   inner entry: float minLat, float minLon, float maxLat, float maxLon, long childOffset
 * </pre>
 * A leaf entry is one segment of a lift or trail: recordNumber is the feature id, contentLength
 * carries the flags IndexRecord reads (0x10000000 a leaf segment; 0x80000000 and 0x40000000 its
 * start, in travel direction, at the smaller lat and lon, at the larger when unset) and in its low
 * 16 bits the segment's position along the feature. The segment's two ends are the corners
 * (lat1,lon1) and (lat2,lon2).
 */
public class FileStorage extends AbstractPageStorage {
	public static final int MAGIC = 0x51495831;

	private final String name;
	/**
	 * Whole file contents; every page is read as a slice of this buffer, and close sets it to
	 * null.
	 */
	private byte[] data;
	/**
	 * Upper bound on entries per page; a larger stored count marks the page as corrupt.
	 */
	private final int maxEntries;
	/**
	 * Maps a Long byte offset to its parsed Node; only readNode fills it.
	 */
	private final Hashtable nodes = new Hashtable();
	private final Node root;

	public FileStorage(File file) throws IndexException {
		this.name = file.getPath();
		// A missing property makes parseInt throw NumberFormatException, which leaves the
		// constructor unwrapped rather than as an IndexException.
		this.maxEntries = Integer.parseInt(AppConfig.getProperties().getProperty("index.spatial.rtree.maxnodecapacity"));
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				data = new byte[(int) file.length()];
				new DataInputStream(in).readFully(data);
			} finally {
				in.close();
			}
			DataInputStream header = new DataInputStream(new ByteArrayInputStream(data));
			// Short-circuit: the page size is read only when the magic matches, and both must
			// match before the root offset is read.
			if (header.readInt() != MAGIC || header.readInt() != getPageSize())
				throw new IndexException("Not an R-tree file of this page size: " + name);
			// The root is parsed eagerly, so a bad root offset fails construction rather than the
			// first search.
			root = readNode(header.readLong());
		} catch (IOException e) {
			throw new IndexException(e);
		}
	}

	private Node readNode(long offset) throws IndexException {
		Long key = Long.valueOf(offset);
		Node node = (Node) nodes.get(key);
		if (node != null)
			return node;
		// Example with pageSize 4096: 8192 passes, while 0 (the header page), 4100 and any offset
		// at or past data.length are rejected. Only valid offsets ever reach the cache, so the
		// lookup above can safely come first.
		if (offset <= 0 || offset % getPageSize() != 0 || offset >= data.length)
			throw new IndexException("Bad node offset " + offset + " in " + name);
		try {
			// The stream is limited to one page; an entry list that runs past the page or the end
			// of data ends in EOFException, which is wrapped below.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, (int) offset, getPageSize()));
			node = new Page();
			// Any byte other than 1 marks an inner node.
			node.setLeaf(in.readByte() == 1);
			int count = in.readInt();
			// A negative count, or one above maxEntries, rejects the page before any entry is
			// read.
			if (count < 0 || count > maxEntries)
				throw new IndexException("Bad entry count " + count + " at " + offset + " in " + name);
			for (int i = 0; i < count; i++) {
				if (node.isLeaf()) {
					int recordNumber = in.readInt();
					int shapeType = in.readInt();
					int recordOffset = in.readInt();
					int contentLength = in.readInt();
					// Field order follows the leaf layout: four ints, then the box.
					node.addEntry(new IndexRecord(recordNumber, shapeType, recordOffset, contentLength, readBox(in)));
				} else {
					Rectangle box = readBox(in);
					// Box first, then the child's byte offset, which chooseSubtree later follows.
					node.addEntry(new IndexRecord(box, in.readLong()));
				}
			}
		} catch (IOException e) {
			throw new IndexException(e);
		}
		// Cached only after a full successful parse, so a failing page is parsed again, and fails
		// again, on each request.
		nodes.put(key, node);
		return node;
	}

	private static Rectangle readBox(DataInputStream in) throws IOException {
		float lat1 = in.readFloat(), lon1 = in.readFloat(), lat2 = in.readFloat(), lon2 = in.readFloat();
		// The two corners are expanded to four points in ring order: (lat1,lon1), (lat2,lon1),
		// (lat2,lon2), (lat1,lon2).
		return new Rectangle(new float[] { lat1, lon1, lat2, lon1, lat2, lon2, lat1, lon2 });
	}

	@Override
	public Node getRoot() {
		return root;
	}

	@Override
	public Node chooseSubtree(IndexRecord entry, Node parent) throws IndexException {
		// The parent is not needed: the entry's pointOffset alone locates the child page, and
		// readNode serves it from the cache when it was already parsed.
		return readNode(entry.pointOffset);
	}

	@Override
	public void close() throws IndexException {
		// Drops the buffer and the cache; getRoot keeps returning the root read at construction.
		data = null;
		nodes.clear();
	}

	@Override
	public String toString() {
		return "FileStorage [" + name + ", pageSize=" + getPageSize() + "]";
	}

	/** A node read from the file; the file is never written. */
	static class Page extends Node {
		/**
		 * Empty: visiting a page takes no action.
		 */
		@Override
		public void accept(Node n) {
		}

		@Override
		protected void writeNode() throws IndexException {
			// Any attempt to persist a page fails, since this storage has nowhere to write.
			throw new IndexException("The R-tree file is read-only.");
		}
	}
}
