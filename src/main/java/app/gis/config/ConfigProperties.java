/*
 * Reads properties as its parent does, but logs an error whenever a requested key is missing.
 */
package app.gis.config;

final class ConfigProperties extends PropertyMap {
	public String getProperty(String prop) {
		String value = super.getProperty(prop);
		if (value == null)
			AppConfig.logger.error("getProperty(): " + "Property missing from config file, "
							+ prop, AppConfig.class);

		return value;
	}
}
