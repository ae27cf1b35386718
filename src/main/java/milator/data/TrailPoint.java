/*
 * Point kinds implement this so that collections can read, write, sort and place them on map tiles
 * without knowing the class. readFrom must consume exactly the lines that writeTo produces.
 * getTileX and getTileY reflect the last setZoom call.
 */
package milator.data;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;

// describes a point that has a name, category, and position. 
public interface TrailPoint {

   public String getName();
   public void setZoom(int zoomLevel);
   public void readFrom(LineNumberReader in) throws IOException;
   public void writeTo(PrintStream out);
   public void setName(String s);

   public float getLatitude();
   public float getLongitude();
   public float getAltitude();

   public int getTileX();
   public int getTileY();
   public String getDescription();
   public int getCategory();
}
