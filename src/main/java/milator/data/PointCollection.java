/*
 * Contract for a named, ordered set of trail points that can be read from and written to the line
 * format, given a zoom, sorted and cleared. getPoint and removePoint take positions in the current
 * order. CacheManager.newPointCollection supplies a PointStore as the implementation.
 */
package milator.data;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.Enumeration;

public interface PointCollection  {

   public String categoryName(TrailPoint aPoint, short c);
   public Enumeration points();
   public TrailPoint createPoint(float lat,float lon,float alt,int type, int category);
   public TrailPoint getPoint(int pos);
   public void readFrom(LineNumberReader lr) throws IOException;
   public void writeTo(PrintStream out);
   public void setName(String name);
   public void addPoint(TrailPoint aPoint);
   public int size();
   public void setZoom(int zoom);
   public int getZoom();
   public void removePoint(int index);
   public void sortPoints();
   public String getName();
   public void clear();
}
