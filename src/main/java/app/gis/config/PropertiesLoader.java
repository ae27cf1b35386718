package app.gis.config;

import java.io.File;
import java.io.IOException;

public class PropertiesLoader {

	/**
	 * Loads the properties for the project.
	 * 
	 * @return PropertyMap instance for the project, or null if the file could
	 *         not be read.
	 */
	public static PropertyMap load(String filename) {
		PropertyMap properties = new ConfigProperties();
		try {
			properties.load(new File(filename));
		} catch (IOException ioex) {
			AppConfig.logger.error("Could not load properties file '"
					+ filename + "'. " + ioex.getMessage(),
					PropertiesLoader.class);
			// Null rather than an empty map tells callers the file could not be read.
			return null;
		}

		// Update internal values
		AppConfig.debug = "true".equals(properties.getProperty("gis.debug"));

		return properties;
	}
}
