package app.gis.config;

import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;

/**
 * String-to-string table filled from simple key=value lines.
 */
public class PropertyMap extends Hashtable {

	/**
	 * Returns the value of a property.
	 * 
	 * @param prop
	 *            to get.
	 * @return String value of the property.
	 */
	public String getProperty(String prop) {
		return (String) get(prop);
	}
	
	/**
	 * Sets the value of a property.
	 * 
	 * @param key
	 *            to set.
	 * @param value
	 *            to set.
	 * @return String value of the property that was replaced, null otherwise.
	 */
	public String setProperty(String key, String value) {
		return (String) put(key, value);
	}

	/**
	 * Inserts values from the specified property file.
	 * 
	 * @param file
	 *            to load.
	 * @throws IOException
	 */
	public void load(File file) throws IOException {
		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new FileReader(file));
			int lineNumber = 1;
			String key;
			String value;
			String line;
			int equalIndex;

			while (true) {
				// Only accepted entries advance the counter, so reading stops after 9999 entries;
				// blank, comment and rejected lines do not count.
				if (lineNumber >= 10000)
					break;

				line = reader.readLine();
				if (line == null)
					break;
				if ((line.length() == 0) || (line.charAt(0) == '#')) {
					// skip blank lines and comments
				} else {
					equalIndex = line.indexOf('=');
					// Both key and value must be non-empty, so "=x" and "k=" are rejected. Only
					// the first '=' splits: "a=b=c" stores key "a" with value "b=c". Spaces are
					// kept.
					if (equalIndex > 0 && equalIndex != line.length() - 1) {
						key = line.substring(0, equalIndex);
						value = line.substring(equalIndex + 1);
						// A repeated key replaces the earlier value.
						put(key, value);
						lineNumber++;
					} else {
						System.out.println("Bad line in the File");
					}
				}
			}

		}
		catch (EOFException eof) {
			// do nothing
		}
		finally {
			if (null != reader) {
				try {
					// A failure while closing is ignored and does not replace the outcome of the
					// read.
					reader.close();
				}
				catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Returns the value of a property.
	 * 
	 * @param prop
	 *            to get.
	 * @param defaultValue
	 *            value if the property was not found.
	 * @return String value of the property.
	 */
	public String getPropertyOrDefault(String prop, String defaultValue) {
		// Reads the table directly, so the ConfigProperties subclass does not log a missing key
		// here.
		String value = (String) get(prop);
		return ((value == null) ? defaultValue : value);
	}
}
