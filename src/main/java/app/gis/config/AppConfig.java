package app.gis.config;

import app.gis.geometry.LatLonPoint;

/**
 * Application configuration. Use static methods to access configuration
 * options:
 * <pre>
 * String workingDir = AppConfig.getProperties().getProperty("gis.runtime.workingdir");
 * </pre>
 * For what properties are available, review your gis.properties file.
 *
 */
public class AppConfig {
	/**
	 * Debug flag.
	 */
	public static boolean debug = true;
	
	/**
	 * Configuration entries
	 */
	private static PropertyMap properties = null;

	/**
	 * Logging utility.
	 */
	public static Logger logger = new ConsoleLogger();

	/**
	 * System's defined working directory.
	 */
	public static String workingDir = null;

	/**
	 * Creates the configuration and initializes it.
	 */
	public AppConfig() {
		// All state is static, so creating an instance only runs initialize().
		initialize();
	}

	/**
	 * Stores the working directory and reads the configured center point.
	 */
	public static void initialize() {
		// The working directory defaults as in getProperties(), which may not run when properties
		// are already loaded; without readable properties there is nothing to initialize.
		if (workingDir == null) {
			workingDir = System.getProperty("user.dir");
		}
		if (getProperties() == null) {
			return;
		}
		properties.put("gis.runtime.workingdir", workingDir);

		// The center point for the requested area
		float centerLat = Float.parseFloat(properties.getProperty("gis.center.lat"));
		float centerLon = Float.parseFloat(properties.getProperty("gis.center.lon"));
		LatLonPoint initialCenter = new LatLonPoint(centerLat, centerLon);
		
	}

	
	/**
	 * Load a new properties file.
	 * 
	 * @param filename
	 */
	public static void loadProperties(String filename) {
		properties = null;
		// PropertiesLoader returns null on failure, so the next getProperties() call falls back to
		// the working-directory file.
		properties = PropertiesLoader.load(filename);
	}

	/**
	 * Retrieves loaded properties, loading them from the working directory if
	 * necessary.
	 * 
	 * @return the loaded properties, or null if they could not be loaded
	 */
	public static PropertyMap getProperties() {
		// Loads lazily; after a failed load properties stays null, so every later call tries
		// again.
		if (properties == null) {
			// If the working directory hasn't been set, we use the
			// user's current directory as working directory
			if (workingDir == null) {
				workingDir = System.getProperty("user.dir");
			}

			// Now load the properties
			properties = PropertiesLoader.load(workingDir + "/config/gis.properties");
		}

		return properties;
	}

	/**
	 * True only when the entry parses as a base-10 integer above zero, e.g. "1"; a missing entry,
	 * "0" or "yes" all give false.
	 */
	public static boolean isRtreeFastload() {
		PropertyMap pm = getProperties();
		boolean result = false;
		if (pm != null) {
			String fastload = pm.getPropertyOrDefault("index.spatial.rtree.fastload", null);
			if (fastload != null)
				try {
					if (Integer.parseInt(fastload, 10) > 0)
						result = true;
				} catch (Exception ex) {
				}
		}

		return result;
	}
}
