/*
 * Builds each log line in one shared static buffer and prints it to standard output, only while
 * AppConfig.debug is true.
 */
package app.gis.config;

import java.util.Date;

public class ConsoleLogger implements Logger {

	/**
	 * Reused for every line: each call fills it, prints it, then empties it.
	 */
	private static final StringBuffer logBuffer = new StringBuffer(200);

	/**
	 * A Class argument names itself; any other object is named by its runtime class. The package
	 * prefix is cut, so app.gis.config.AppConfig gives AppConfig; a name with no dot stays whole,
	 * since lastIndexOf returns -1 and substring starts at 0.
	 */
	private final String className(Object source) {
		String nameWithPackage = null;
		if (source instanceof Class)
			nameWithPackage = ((Class) source).getName();
		else
			nameWithPackage = source.getClass().getName();

		return nameWithPackage.substring(nameWithPackage.lastIndexOf('.') + 1);
	}

	/**
	 * Writes the message to the terminal.
	 * 
	 * @param msg
	 */
	public void print(String msg) {
		System.out.println(msg);
	}

	/**
	 * Prints the error if debug is set.
	 */
	public final synchronized void error(String errorString, Class clazz) {
		if (AppConfig.debug) {
			logBuffer.append("ERROR ");
			logBuffer.append(new Date().toString());
			logBuffer.append(" [" + className(clazz) + "] ");
			logBuffer.append(errorString);
			logBuffer.append(" (").append(Thread.currentThread().getName())
					.append(")");
			print(logBuffer.toString());
			// Emptying after printing keeps the next message from carrying this one's text.
			logBuffer.delete(0, logBuffer.length());
		}
	}

	/**
	 * Prints the error if debug is set.
	 */
	public final synchronized void error(String errorString, Object source) {
		if (AppConfig.debug) {
			logBuffer.append("ERROR ");
			logBuffer.append(new Date().toString());
			logBuffer.append(" [" + className(source) + "] ");
			logBuffer.append(errorString);
			logBuffer.append(" (").append(Thread.currentThread().getName())
					.append(")");
			print(logBuffer.toString());
			logBuffer.delete(0, logBuffer.length());
		}
	}

	/**
	 * Prints the debug message if debug is set.
	 */
	public final synchronized void debug(String debugString, Object source) {
		if (AppConfig.debug) {
			// Unlike error lines, debug lines carry no timestamp.
			logBuffer.append("DEBUG ");
			logBuffer.append(" [" + className(source) + "] ");
			logBuffer.append(debugString);
			logBuffer.append(" (").append(Thread.currentThread().getName())
					.append(")");
			print(logBuffer.toString());
			logBuffer.delete(0, logBuffer.length());
		}
	}
}
