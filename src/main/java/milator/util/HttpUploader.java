/*
 * Builds and sends HTTP POST requests, either as multipart form data or as a query body, and
 * returns the response as text or saves it to a file. uploadTrack opens the track file and an
 * optional stats file as streams, packs them with fixed form fields into a Vector of Pairs, and
 * hands that to postMultipart, which writes each pair through writePart. The connection and its
 * two streams sit in instance fields shared by postMultipart and close; both release and null
 * them, so whichever runs second skips what is already released.
 */
package milator.util;

import milator.tracks.ServerClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The connection and streams live in fields so close can release them. One instance therefore
 * handles one request at a time.
 */
public class HttpUploader {
	private static String emailField = "emailaddr";
	private static String batchEndField = "batchend";
	private static String rawFileField = "rawfile";
	private static String modeField = "m";
	private static String zeroValue = "0";
	private static String oneValue = "1";
	private static String trackSourceField = "track_source";
	private static String sourceKey = "YOUR_TRACK_SOURCE_ID";
	private static String statsFileField = "statsfile";
	private static String forceReexportField = "forcedreexport";
	
	HttpURLConnection connection;
	OutputStream outputStream = null;
	InputStream inputStream = null;
	private Object state = null;
	boolean open = true;

	private static void writeAscii(OutputStream out, String s) throws IOException {
		out.write(s.getBytes());
	}

	/**
	 * Writes one part and then the boundary line that separates it from the next, because the
	 * caller writes only the opening boundary. InputStream and byte[] values become file parts
	 * with the given filename and a content type that falls back to image/jpeg when mime is null
	 * or empty; any other value is cast to String and sent as UTF-8 text, so a non-String value
	 * throws ClassCastException.
	 */
	private void writePart(String key, Object value, OutputStream out, String boundary,
			String mime, String filename) throws IOException {
		if (value instanceof InputStream) {
			writeAscii(out, "Content-Disposition: form-data; name=\"" + key
					+ "\"; filename=\"" + filename + "\";\r\n");
			writeAscii(out, "Content-Type: "
					+ (((mime == null) || (mime.equals(""))) ? "image/jpeg" : mime) + "\r\n\r\n");

			InputStream is = (InputStream) value;
			byte b[] = new byte[512];
			int bytesRead = 0;
			// Copies in 512-byte chunks until read returns -1; the stream is not closed here, so
			// its owner must close it.
			while ((bytesRead = is.read(b)) != -1)
				out.write(b, 0, bytesRead);

			writeAscii(out, "\r\n");
			writeAscii(out, "--" + boundary + "\r\n");
		} else if (value instanceof byte[]) {
			writeAscii(out, "Content-Disposition: form-data; name=\"" + key
					+ "\"; filename=\"" + filename + "\";\r\n");
			writeAscii(out, "Content-Type: "
					+ (((mime == null) || (mime.equals(""))) ? "image/jpeg" : mime) + "\r\n\r\n");

			byte[] byts = (byte[]) value;
			out.write(byts);
			writeAscii(out, "\r\n");
			writeAscii(out, "--" + boundary + "\r\n");
		} else {
			writeAscii(out, "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
			out.write(((String) value).getBytes("UTF-8"));		
			writeAscii(out, "\r\n");
			writeAscii(out, "--" + boundary + "\r\n");
		}
	}	
	
	/**
	 * Returns the server's response text. A null statsFileName sends no statsfile part. A missing
	 * track or stats file makes FileInputStream throw, which comes out as an IOException carrying
	 * that exception's text.
	 */
	public String uploadTrack(String fileName, String statsFileName,
			String email, boolean forceReexport) 
		throws IOException {
		InputStream fileStream = null;
		InputStream statsFileStream = null;
		try {
			if (null != statsFileName) {
				// Get the file
				File statsFile = new File(statsFileName);
				statsFileStream = new FileInputStream(statsFile);
			}
			// Get the file
			File logFile = new File(fileName);
			fileStream = new FileInputStream(logFile);
			// Gather the stream pairs
			Vector streamPairVector = new Vector();
			// Add the mode field
			streamPairVector.addElement(new Pair(modeField, oneValue));
			// File size
			streamPairVector.addElement(new Pair("MAX_FILE_SIZE", "" + 2 * 1024 * 1024));			
			// add the stream
			streamPairVector.addElement(new Pair(rawFileField, fileStream));
			streamPairVector.addElement(new Pair(emailField, email));
			streamPairVector.addElement(new Pair(batchEndField, zeroValue));
			streamPairVector.addElement(new Pair("Action", "Upload"));
			// Track source field
			streamPairVector.addElement(new Pair(trackSourceField, sourceKey));
			// The forcedreexport field is sent on every call, as "1" or "0".
			if (forceReexport) {
				streamPairVector.addElement(new Pair(forceReexportField, oneValue));
			} else {
				streamPairVector.addElement(new Pair(forceReexportField, zeroValue));
			}
			// Add stats file
			if (null != statsFileStream) {
				streamPairVector.addElement(new Pair(statsFileField, statsFileStream));
			}
			// Both file parts are labeled application/gzip and named trk.gpx.gz, because
			// postMultipart applies one mime and filename to every file part; the null
			// saveFileName makes it return the response as a string.
			String rv = postMultipart(ServerClient.getInstance().getUploadUrl(),
					streamPairVector, true, "application/gzip", "trk.gpx.gz", null);
			streamPairVector.removeAllElements();
			return rv;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("Not an HTTP URL");
		} catch (Exception e) {
			// Any other failure, including an IllegalArgumentException thrown by postMultipart, is
			// rethrown as an IOException carrying its text.
			throw new IOException(e.toString());
		} finally {
			// The file streams are closed here, not in postMultipart, which only reads them.
			if (fileStream != null)
				try {
					fileStream.close();
				} catch (Exception e) {
				}
			if (statsFileStream != null)
				try {
					statsFileStream.close();
				} catch (Exception e) {
					// ignore
				}			
		}			
	}	
	
	/**
	 * Any status other than 200 throws IOException. With saveFileName null the response body is
	 * returned as a string; otherwise it is written to that file and an empty string is returned.
	 * When isMultipart is false the body comes from UrlBuilder.buildQuery and no Content-Type
	 * header is set here.
	 */
	public String postMultipart(String action, Vector pairs,
			boolean isMultipart, String mime, String filename,
			String saveFileName) throws IOException {
		FileOutputStream fos = null;
		String rv = null;
		try {
			// The boundary must not occur inside any part's content, or the server would split the
			// body at that point.
			String boundary = "---------------------------7d273f7a0d3";
			URL url = new URL(action);
			// For a URL whose connection is not HTTP the cast throws ClassCastException, which the
			// catch below turns into IllegalArgumentException.
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.addRequestProperty("User-Agent","Profile/MIDP-2.0 Configuration/CLDC-1.0");
			connection.addRequestProperty("Content-Language", "en-US");
			if (isMultipart) {
				connection.addRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
			}			
			
			// Read and construct the output content
			outputStream = connection.getOutputStream();

			if (isMultipart) {
				// Opening boundary; each writePart call then ends its part with the next boundary
				// line.
				writeAscii(outputStream, "--" + boundary + "\r\n");			
				Enumeration streamPairs = pairs.elements();		
				while (streamPairs.hasMoreElements()) {
					Pair sp = (Pair) streamPairs.nextElement();
					String key = (String) sp.first;
					Object value = sp.second;
					writePart(key, value, outputStream, boundary, mime, filename);
				}
			} else {
				String form = UrlBuilder.buildQuery(pairs);
				outputStream.write(form.getBytes());
			}

			outputStream.flush();
			int total = 0;
			// getResponseCode sends the request and waits for the reply, so the whole body must
			// already be written and flushed.
			int stt = connection.getResponseCode();
			if (stt != 200) {
				throw new IOException("HTTP response code: " + stt);
			}
			inputStream = connection.getInputStream();
			
			if (null == saveFileName) {
				final int BUFSIZ = 256;
				// Collect the response text
				ByteArrayOutputStream sb = new ByteArrayOutputStream();
				byte[] buffer = new byte[BUFSIZ];
				// Read into the buffer and collect the bytes; they are decoded once, at the end.
				int bytesRead = 0;
				while (-1 != (bytesRead = inputStream.read(buffer))) {
					sb.write(buffer, 0 , bytesRead);
					total += bytesRead;
				}
				// toString() with no argument decodes the bytes using the platform default
				// charset.
				rv = sb.toString();
				System.out.println(rv);
				return rv;
			} else {
				// Open the file output stream
				File f = new File(saveFileName);
				fos = new FileOutputStream(f);
				fos.getChannel().truncate(0);							
				// Save the response
				final int BUFSIZ = 256;
				byte[] buffer = new byte[BUFSIZ];
				// Read into the buffer and write to the file.
				int bytesRead = 0;
				while (-1 != (bytesRead = inputStream.read(buffer))) {
					fos.write(buffer, 0, bytesRead);
					total += bytesRead;
				}
				rv = "";
			}

			return rv;
		} catch (ClassCastException e) {
			throw new java.lang.IllegalArgumentException("Not an HTTP URL");
		} finally {
			try {
				// Fields are nulled after closing so a later close does not release them twice.
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
			} catch (Exception e) {
			}
			try {
				if (outputStream != null) {
					outputStream.close();
					outputStream = null;
				}
			} catch (Exception e) {
			}
			try {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
			} catch (Exception e) {
			}		
			// The save file is closed last, after the connection has been disconnected.
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}			
	}

	/**
	 * Releases whatever stream or connection fields are still set; each is nulled after release,
	 * so postMultipart's finally block or a second close does not release it again.
	 */
	public void close() {
		state = new Integer(1);
		// Close streams in case they aren't closed already
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (Exception e) {
		}
		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (Exception e) {
		}
		try {
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		} catch (Exception e) {
		}
	}
}
