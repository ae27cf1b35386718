/*
 * Stand-in for the app's map server (the real one can't be had here), on the JDK's own HTTP
 * server. It serves what the app asks for, from the data it ships in data/: the resort list and
 * the purchase catalog, activation-key checks (activations counted per key and device), map part
 * lists and parts (each resort's package built by MapPackage from its description), track uploads
 * (kept in a folder, answered with the status XML the app parses), and the update and renew
 * pages. Every request that the app signs is checked against its "sig" the way the app makes it.
 *
 * Alone: java -cp target/classes mapserver.MapServer [port]   (after mvn compile)
 */
package mapserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class MapServer {
	static final String SECRET = "YOUR_SIGNING_SECRET";
	static final int PART_SIZE = 64 * 1024;

	private final HttpServer server;
	private final File data;
	private final File uploads;
	private final Map<String, MapPackage> resorts = new TreeMap<>();
	/** key -> { devices allowed, resorts it opens ("*" for all) } */
	private final Map<String, String[]> keys = new HashMap<>();
	private final Map<String, Set<String>> activations = new HashMap<>();
	private final Set<String> accounts = new HashSet<>();

	public MapServer(int port, File data, File uploads) throws IOException {
		this.data = data;
		this.uploads = uploads;
		uploads.mkdirs();
		File[] files = new File(data, "resorts").listFiles();
		for (File f : files)
			if (f.getName().endsWith(".txt")) {
				MapPackage p = MapPackage.read(f);
				resorts.put(p.key, p);
			}
		for (String line : Files.readAllLines(new File(data, "keys.txt").toPath())) {
			String[] f = line.trim().split("\\s+");
			if (!line.startsWith("#") && f.length == 3)
				keys.put(f[0], new String[] { f[1], f[2] });
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on a free port of this machine, with the shipped data. */
	public static MapServer start() throws IOException {
		return new MapServer(0, new File("stubs/mapserver/data"), Files.createTempDirectory("uploads").toFile());
	}

	/** host:port, as ServerClient.setServerHost takes it. */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public File uploadFolder() {
		return uploads;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		MapServer s = new MapServer(port, new File("stubs/mapserver/data"), new File("target/uploads"));
		System.out.println("Map server stand-in on http://" + s.host() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			if (path.equals("/stores/upload_tracks")) {
				reply(ex, 200, "text/xml", upload(body, contentType).getBytes(StandardCharsets.UTF_8));
				return;
			}
			List<String[]> params = parse(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST"))
				params.addAll(parse(new String(body, StandardCharsets.UTF_8)));
			if (path.equals("/main/software/")) {
				reply(ex, 200, "text/html", page("Software update", "Version " + first(params, "v")
						+ " for " + first(params, "p") + " is the latest."));
			} else if (path.equals("/main/renew")) {
				reply(ex, 200, "text/html", page("Renew", "Renew your season pass for the resorts you ski."));
			} else if (!signed(params)) {
				reply(ex, 403, "text/plain", "Bad signature".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/stores/get_static_file/")) {
				String f = first(params, "f");
				if ("resort.txt".equals(f))
					reply(ex, 200, "text/plain", resortList().getBytes(StandardCharsets.UTF_8));
				else if ("catalog.xml".equals(f))
					reply(ex, 200, "text/xml", Files.readAllBytes(new File(data, "catalog.xml").toPath()));
				else
					reply(ex, 404, "text/plain", new byte[0]);
			} else if (path.equals("/stores/get_maps_status/")) {
				reply(ex, 200, "text/plain", (activate(first(params, "k"), first(params, "i")) + "\n")
						.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/stores/get_map_file/")) {
				mapFile(ex, params);
			} else {
				reply(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			reply(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] page(String title, String text) {
		return ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static List<String[]> parse(String query) throws IOException {
		List<String[]> pairs = new ArrayList<>();
		if (query != null && !query.isEmpty())
			for (String kv : query.split("&")) {
				String[] p = kv.split("=", 2);
				pairs.add(new String[] { URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "" });
			}
		return pairs;
	}

	private static String first(List<String[]> params, String name) {
		for (String[] p : params)
			if (p[0].equals(name))
				return p[1];
		return null;
	}

	/** md5 hex of the secret and every other pair, sorted by key then value, keys and values joined. */
	static boolean signed(List<String[]> params) throws Exception {
		String sig = first(params, "sig");
		List<String[]> rest = new ArrayList<>();
		for (String[] p : params)
			if (!p[0].equals("sig"))
				rest.add(p);
		rest.sort((a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
		StringBuilder sb = new StringBuilder(SECRET);
		for (String[] p : rest)
			sb.append(p[0]).append(p[1]);
		byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5)
			hex.append(String.format("%02x", b));
		return hex.toString().equals(sig);
	}

	/** The resort list: __L1 region, __L2 group, __L3 key and name. */
	String resortList() {
		Map<String, Map<String, List<MapPackage>>> tree = new TreeMap<>();
		for (MapPackage p : resorts.values())
			tree.computeIfAbsent(p.region, r -> new TreeMap<>()).computeIfAbsent(p.group, g -> new ArrayList<>()).add(p);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Map<String, List<MapPackage>>> region : tree.entrySet()) {
			sb.append("__L1\n").append(region.getKey()).append('\n');
			for (Map.Entry<String, List<MapPackage>> group : region.getValue().entrySet()) {
				sb.append("__L2\n").append(group.getKey()).append('\n');
				for (MapPackage p : group.getValue())
					sb.append("__L3\n").append(p.key).append('\n').append(p.name).append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * Activations left for this key on this device, after activating it here if it still may;
	 * -1 for an unknown key or one used up on other devices.
	 */
	synchronized int activate(String key, String device) {
		String[] k = keys.get(key);
		if (k == null)
			return -1;
		int allowed = Integer.parseInt(k[0]);
		Set<String> devices = activations.computeIfAbsent(key, x -> new HashSet<>());
		if (!devices.contains(device)) {
			if (devices.size() >= allowed)
				return -1;
			devices.add(device);
		}
		return allowed - devices.size();
	}

	private synchronized boolean opens(List<String[]> params, String resort) {
		String device = first(params, "i");
		for (String[] p : params) {
			if (!p[0].equals("k"))
				continue;
			String[] k = keys.get(p[1]);
			Set<String> devices = activations.get(p[1]);
			if (k != null && devices != null && devices.contains(device) && (k[1].equals("*") || k[1].equals(resort)))
				return true;
		}
		return false;
	}

	private void mapFile(HttpExchange ex, List<String[]> params) throws Exception {
		String resort = first(params, "r");
		String f = first(params, "f");
		MapPackage p = resorts.get(resort);
		String error = null;
		if (p == null)
			error = "<error reason=\"unknown_map\">There is no map named " + resort + ".</error>";
		else if (!opens(params, resort))
			error = "<error reason=\"invalid_key\">No activation key of this device opens the map of " + p.name + ".</error>";
		if (error != null) {
			reply(ex, 200, "text/xml", error.getBytes(StandardCharsets.UTF_8));
		} else if ("map.xml".equals(f)) {
			StringBuilder sb = new StringBuilder("<map mapkey=\"" + p.key + "\" baseurl=\"http://" + host()
					+ "/stores/get_map_file/\" size=\"" + p.zip().length + "\" type=\"zip\">");
			for (String part : p.partNames(PART_SIZE))
				sb.append("<part val=\"").append(part).append("\"/>");
			reply(ex, 200, "text/xml", sb.append("</map>").toString().getBytes(StandardCharsets.UTF_8));
		} else {
			byte[] part = p.part(f, PART_SIZE);
			if (part == null)
				reply(ex, 404, "text/plain", new byte[0]);
			else
				reply(ex, 200, "application/octet-stream", part);
		}
	}

	/**
	 * A multipart track upload: keeps the GPX (and the stats file), and answers status 0 when the
	 * GPX is a gzipped track with a point inside one of the resorts, 2 when it is no track, 3 for
	 * no valid email, 4 for a track outside every resort. isnew is 1 on an email's first upload.
	 */
	synchronized String upload(byte[] body, String contentType) throws IOException {
		Map<String, byte[]> fields = multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9));
		String email = fields.containsKey("emailaddr") ? new String(fields.get("emailaddr"), StandardCharsets.UTF_8) : "";
		int status;
		String gpx = null;
		try {
			gpx = new String(new GZIPInputStream(new ByteArrayInputStream(fields.get("rawfile"))).readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			status = 3;
		else if (gpx == null || !gpx.contains("<gpx") || !gpx.contains("<trkpt"))
			status = 2;
		else if (!inResort(gpx))
			status = 4;
		else
			status = 0;
		boolean isNew = false;
		if (status == 0) {
			isNew = accounts.add(email);
			int n = uploads.list().length;
			Files.write(new File(uploads, n + "_trk.gpx.gz").toPath(), fields.get("rawfile"));
			if (fields.containsKey("statsfile"))
				Files.write(new File(uploads, n + "_stats.gz").toPath(), fields.get("statsfile"));
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upload><mdff_status>" + status + "</mdff_status><mdff_isnew>"
				+ (isNew ? 1 : 0) + "</mdff_isnew></upload>";
	}

	private boolean inResort(String gpx) {
		Matcher m = Pattern.compile("lat=\"([-0-9.]+)\"\\s+lon=\"([-0-9.]+)\"").matcher(gpx);
		while (m.find()) {
			double lat = Double.parseDouble(m.group(1)), lon = Double.parseDouble(m.group(2));
			for (MapPackage p : resorts.values())
				if (lat <= p.top && lat >= p.bottom && lon >= p.left && lon <= p.right)
					return true;
		}
		return false;
	}

	private static Map<String, byte[]> multipart(byte[] body, String boundary) {
		Map<String, byte[]> fields = new LinkedHashMap<>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.US_ASCII);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			if (next < 0 || start >= body.length)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find())
				fields.put(name.group(1), java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			pos = next;
		}
		return fields;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
