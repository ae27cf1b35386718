/*
 * Holds one point's position, name and description, and stores them as four text lines: longitude,
 * then latitude, name and description. It also keeps the map tile coordinates worked out for a
 * zoom level. Until setZoom runs, getTileX and getTileY return 0.
 */
package milator.data;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;

import milator.chart.MercPoint;
import milator.util.TileProjection;

class BasicPoint implements TrailPoint {

   private int tileX,tileY;
   private float latitude,longitude;
   private String name;
   private String description;

   public BasicPoint(float lat, float lon) {
      latitude = lat; longitude = lon;
      name = "";
      description = "";
   }
   @Override
   public String getName() {
      return name;
   }
   
   @Override
   public void setZoom(int zoom) {
      // The tile coordinates are computed from the current position, so this must run after the
      // position is set. PointStore.addPoint and CacheManager.applyZoom both call it after
      // reading.
      MercPoint merc = TileProjection.latLngToTile(getLatitude(), getLongitude(), zoom);
      tileX = merc.mercX; tileY = merc.mercY;
   }
   @Override
   public void readFrom(LineNumberReader in) throws IOException {
      try {
         longitude = Float.parseFloat(in.readLine());
         latitude = Float.parseFloat(in.readLine());
         name = in.readLine();
         description = in.readLine();
      }
      catch (Exception e) {
         // Any parse failure, including a null line where a coordinate is expected, is rethrown as
         // an IOException carrying the original exception's text.
         throw new IOException(e.toString());
      }
   }
   
   @Override
   public void writeTo(PrintStream out) {
      // The line order must match readFrom exactly, with longitude written before latitude.
      out.println(longitude);
      out.println(latitude);
      out.println(name);
      out.println(description);
   }
   @Override
   public void setName(String name) {
      this.name = name;
   }
   
   @Override
   public float getLatitude() {
      return latitude;
   }
   @Override
   public float getLongitude() {
      return longitude;
   }
   @Override
   public float getAltitude() { return Float.NaN; }
   @Override
   public int getTileX() {
      return tileX;
   }
   @Override
   public int getTileY() {
      return tileY;
   }
   @Override
   public String getDescription() { return description; }
   /**
    * With category -1, PointComparator sorts these points ahead of every CategoryPoint whose
    * category is 0 or above.
    */
   @Override
   public int getCategory() { return -1; }
   /**
    * Matches the type codes that PointStore.newPoint accepts.
    */
   public int getType() { return 0; }
   @Override
   public String toString() { return "type=" + getType() + ":name=" + getName() + ":lat=" + getLatitude() + ":lon=" + getLongitude()+":desc=" + getDescription();}
}
