/*
 * Declares error and debug logging calls, each naming the reporting class or object.
 */
package app.gis.config;

public abstract interface Logger {
  public abstract void error(String message, Class source);

  public abstract void error(String message, Object source);

  public abstract void debug(String message, Object source);
}
