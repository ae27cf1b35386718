/*
 * Part of the map server stand-in (see MapServer): builds one resort's map package from its small
 * description in data/resorts/<key>.txt, in the formats the app's readers take: metadata.xml
 * (DES, as MapStore reads it), the feature catalog l.txt (DES, as CatalogReader reads it), the
 * R-tree l.qix of lift and trail segments (the layout app.spatial.cache.FileStorage reads) with
 * its gis.properties, default.poi.gz (gzip, XOR-masked, as FileCacheManager reads it) and plain
 * placeholder tiles <zoom>_<y>_<x>.png over the resort's bounds. The files are zipped, and the zip
 * is split into the parts the part list names.
 */
package mapserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import milator.util.DesCrypto;

class MapPackage {
	static final int PAGE_SIZE = 512;
	static final int NODE_CAPACITY = 8;
	static final int MAGIC = 0x51495831;

	/** A lift or trail: a polyline in travel direction (lifts up, trails down). */
	static class Feature {
		int id;
		String name;
		boolean lift;
		String layer;
		double[][] points;

		double length() {
			double sum = 0;
			for (int i = 1; i < points.length; i++)
				sum += metres(points[i - 1], points[i]);
			return sum;
		}
	}

	final String key;
	String name, region, group;
	boolean south;
	double top, left, bottom, right;
	int minZoom, maxZoom;
	final List<Feature> features = new ArrayList<>();
	final List<String[]> pois = new ArrayList<>();
	private byte[] zip;

	MapPackage(String key) {
		this.key = key;
	}

	static MapPackage read(File file) throws IOException {
		String fileName = file.getName();
		MapPackage p = new MapPackage(fileName.substring(0, fileName.length() - 4));
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			String[] f = line.split("\\|");
			if (f[0].equals("lift") || f[0].equals("trail")) {
				Feature feature = new Feature();
				feature.id = Integer.parseInt(f[1]);
				feature.name = f[2];
				feature.lift = f[0].equals("lift");
				feature.layer = feature.lift ? "lift" : f[3];
				feature.points = points(f[f.length - 1]);
				p.features.add(feature);
			} else if (f[0].equals("poi")) {
				p.pois.add(new String[] { f[1], f[2], f[3], f[4] });
			} else {
				String[] kv = line.split("=", 2);
				String v = kv[1].trim();
				switch (kv[0].trim()) {
				case "name": p.name = v; break;
				case "region": p.region = v; break;
				case "group": p.group = v; break;
				case "zone": p.south = v.equals("south"); break;
				case "bounds":
					double[] b = Arrays.stream(v.split(",")).mapToDouble(Double::parseDouble).toArray();
					p.top = b[0]; p.left = b[1]; p.bottom = b[2]; p.right = b[3];
					break;
				case "zooms":
					p.minZoom = Integer.parseInt(v.split(",")[0]);
					p.maxZoom = Integer.parseInt(v.split(",")[1]);
					break;
				default:
					throw new IOException("Unknown line in " + file + ": " + line);
				}
			}
		}
		return p;
	}

	private static double[][] points(String list) {
		String[] pairs = list.split(";");
		double[][] points = new double[pairs.length][];
		for (int i = 0; i < pairs.length; i++) {
			String[] ll = pairs[i].split(",");
			points[i] = new double[] { Double.parseDouble(ll[0]), Double.parseDouble(ll[1]) };
		}
		return points;
	}

	static double metres(double[] a, double[] b) {
		double p1 = Math.toRadians(a[0]), p2 = Math.toRadians(b[0]);
		double dp = p2 - p1, dl = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000.0 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/** Web Mercator tile index of a longitude or latitude at a zoom. */
	static int tileX(double lon, int zoom) {
		return (int) Math.floor((lon + 180.0) / 360.0 * (1 << zoom));
	}

	static int tileY(double lat, int zoom) {
		double s = Math.sin(Math.toRadians(lat));
		return (int) Math.floor((0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * (1 << zoom));
	}

	String metadata() {
		StringBuilder sb = new StringBuilder("<resort minzoom=\"" + minZoom + "\" maxzoom=\"" + maxZoom + "\" long=\""
				+ (left + right) / 2 + "\" lat=\"" + (top + bottom) / 2 + "\" tllong=\"" + left + "\" tllat=\"" + top
				+ "\" brlong=\"" + right + "\" brlat=\"" + bottom + "\" dt=\"0\" pkg=\"\""
				+ (south ? " zone=\"south\"" : "") + ">");
		for (int z = minZoom; z <= maxZoom; z++)
			sb.append("<zoom val=\"" + z + "\" minx=\"" + tileX(left, z) + "\" maxx=\"" + tileX(right, z) + "\" miny=\""
					+ tileY(top, z) + "\" maxy=\"" + tileY(bottom, z) + "\"/>");
		return sb.append("</resort>").toString();
	}

	/** The feature catalog: a header line, then seven lines a feature. */
	String catalog() {
		StringBuilder sb = new StringBuilder("ID NAME MP_TYPE MDLAYER LENGTH NUMSEGMENTS\n");
		for (Feature f : features)
			sb.append(f.id + "\n" + f.name + "\n" + (f.lift ? "0x05" : "0x0A") + "\n" + f.layer + "\n"
					+ Math.round(f.length()) + "\n" + (f.points.length - 1) + "\n\n");
		return sb.toString();
	}

	static String properties() {
		return "index.spatial.storage.pagesize=" + PAGE_SIZE + "\nindex.spatial.rtree.maxnodecapacity=" + NODE_CAPACITY
				+ "\nindex.spatial.rtree.minnodecapacity=3\nindex.spatial.rtree.nodesplit=linear\n"
				+ "index.spatial.rtree.fastload=true\ngis.debug=false\n";
	}

	/** A node being written: its entries' boxes (minLat, minLon, maxLat, maxLon) and payloads. */
	private static class Node {
		final boolean leaf;
		final List<double[]> boxes = new ArrayList<>();
		final List<Object> payloads = new ArrayList<>();
		long offset;

		Node(boolean leaf) {
			this.leaf = leaf;
		}

		double[] bounds() {
			double[] b = boxes.get(0).clone();
			for (double[] x : boxes) {
				b[0] = Math.min(b[0], x[0]); b[1] = Math.min(b[1], x[1]);
				b[2] = Math.max(b[2], x[2]); b[3] = Math.max(b[3], x[3]);
			}
			return b;
		}
	}

	/**
	 * The R-tree: one leaf entry a segment (feature id, its position along the feature, the flags
	 * that say at which corner it starts), packed bottom-up in nodes of at most NODE_CAPACITY.
	 */
	byte[] rtree() throws IOException {
		List<Object[]> segments = new ArrayList<>();
		for (Feature f : features)
			for (int i = 1; i < f.points.length; i++)
				segments.add(new Object[] { f, i - 1 });
		segments.sort(Comparator.comparingDouble(s -> start((Object[]) s)[0]).thenComparingDouble(s -> start((Object[]) s)[1]));
		List<Node> level = new ArrayList<>();
		for (int i = 0; i < segments.size(); i++) {
			if (i % NODE_CAPACITY == 0)
				level.add(new Node(true));
			Object[] s = segments.get(i);
			Feature f = (Feature) s[0];
			int index = (Integer) s[1];
			double[] a = f.points[index], b = f.points[index + 1];
			Node node = level.get(level.size() - 1);
			node.boxes.add(new double[] { Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]) });
			node.payloads.add(s);
		}
		List<Node> all = new ArrayList<>(level);
		while (level.size() > 1) {
			List<Node> up = new ArrayList<>();
			for (int i = 0; i < level.size(); i++) {
				if (i % NODE_CAPACITY == 0)
					up.add(new Node(false));
				Node parent = up.get(up.size() - 1);
				parent.boxes.add(level.get(i).bounds());
				parent.payloads.add(level.get(i));
			}
			all.addAll(up);
			level = up;
		}
		for (int i = 0; i < all.size(); i++)
			all.get(i).offset = (long) (i + 1) * PAGE_SIZE;
		byte[] file = new byte[(all.size() + 1) * PAGE_SIZE];
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		DataOutputStream h = new DataOutputStream(header);
		h.writeInt(MAGIC);
		h.writeInt(PAGE_SIZE);
		h.writeLong(level.get(0).offset);
		System.arraycopy(header.toByteArray(), 0, file, 0, header.size());
		for (Node node : all) {
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(page);
			out.writeByte(node.leaf ? 1 : 0);
			out.writeInt(node.boxes.size());
			for (int i = 0; i < node.boxes.size(); i++) {
				if (node.leaf) {
					Object[] s = (Object[]) node.payloads.get(i);
					Feature f = (Feature) s[0];
					int index = (Integer) s[1];
					double[] a = f.points[index], b = f.points[index + 1];
					int flags = 0x10000000 | (a[0] < b[0] ? 0x80000000 : 0) | (a[1] < b[1] ? 0x40000000 : 0);
					out.writeInt(f.id);
					out.writeInt(3);
					out.writeInt(0);
					out.writeInt(flags | index);
					out.writeFloat((float) a[0]);
					out.writeFloat((float) a[1]);
					out.writeFloat((float) b[0]);
					out.writeFloat((float) b[1]);
				} else {
					double[] box = node.boxes.get(i);
					for (double d : box)
						out.writeFloat((float) d);
					out.writeLong(((Node) node.payloads.get(i)).offset);
				}
			}
			System.arraycopy(page.toByteArray(), 0, file, (int) node.offset, page.size());
		}
		return file;
	}

	private static double[] start(Object[] segment) {
		return ((Feature) segment[0]).points[(Integer) segment[1]];
	}

	/** The POI file: "0", then a category line, lon, lat, name and description a point. */
	byte[] pois() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		PrintStream out = new PrintStream(gz, false, "UTF-8");
		out.println(0);
		for (String[] p : pois) {
			String[] ll = p[2].split(",");
			out.println(p[0]);
			out.println(Float.parseFloat(ll[1]));
			out.println(Float.parseFloat(ll[0]));
			out.println(p[1]);
			out.println(p[3]);
		}
		out.close();
		byte[] data = bytes.toByteArray();
		for (int i = 0; i < data.length; i++)
			data[i] ^= DesCrypto.xorMask[i % DesCrypto.xorMask.length];
		return data;
	}

	/** A plain 256 x 256 tile of one colour. */
	static byte[] tile(int rgb) throws IOException {
		int size = 256;
		byte[] raw = new byte[size * (1 + size * 3)];
		for (int y = 0, i = 0; y < size; y++) {
			raw[i++] = 0;
			for (int x = 0; x < size; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater(9);
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished())
			idat.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(size);
		d.writeInt(size);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
		DataOutputStream out = new DataOutputStream(png);
		out.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}

	/** The whole package, built once. */
	synchronized byte[] zip() throws Exception {
		if (zip == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(bytes);
			add(out, "metadata.xml", DesCrypto.encryptDes(DesCrypto.keyBytes, metadata().getBytes(StandardCharsets.UTF_8)));
			add(out, "l.txt", DesCrypto.encryptDes(DesCrypto.DEFAULT_KEY, catalog().getBytes(StandardCharsets.UTF_8)));
			add(out, "l.qix", rtree());
			add(out, "gis.properties", properties().getBytes(StandardCharsets.UTF_8));
			add(out, "default.poi.gz", pois());
			byte[][] tiles = { tile(0xF4F7FB), tile(0xE3EAF3) };
			for (int z = minZoom; z <= maxZoom; z++)
				for (int y = tileY(top, z); y <= tileY(bottom, z); y++)
					for (int x = tileX(left, z); x <= tileX(right, z); x++)
						add(out, z + "_" + y + "_" + x + ".png", tiles[(x + y) & 1]);
			out.close();
			zip = bytes.toByteArray();
		}
		return zip;
	}

	private static void add(ZipOutputStream out, String name, byte[] data) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		out.write(data);
		out.closeEntry();
	}

	/** Names of the parts the zip is split into, in order. */
	List<String> partNames(int partSize) throws Exception {
		List<String> names = new ArrayList<>();
		int count = (zip().length + partSize - 1) / partSize;
		for (int i = 1; i <= count; i++)
			names.add(String.format("map.zip.%03d", i));
		return names;
	}

	byte[] part(String partName, int partSize) throws Exception {
		int index = partNames(partSize).indexOf(partName);
		if (index < 0)
			return null;
		byte[] all = zip();
		return Arrays.copyOfRange(all, index * partSize, Math.min(all.length, (index + 1) * partSize));
	}
}
