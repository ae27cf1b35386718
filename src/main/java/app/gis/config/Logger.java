package app.gis.config;

/**
 * Sink for diagnostic messages; the second argument names the source of the message.
 */
public abstract interface Logger {
  public abstract void error(String paramString, Class paramClass);

  public abstract void error(String paramString, Object paramObject);

  public abstract void debug(String paramString, Object paramObject);
}
