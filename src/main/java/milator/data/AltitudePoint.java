/*
 * Extends the base point with an altitude, kept as one extra line after the four base lines, and
 * reports type 1 so that PointStore.newPoint rebuilds it as this class when reading.
 */
package milator.data;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;

class AltitudePoint extends BasicPoint {

   private float altitude;

   public AltitudePoint(float lat, float lon, float alt) {
      super(lat,lon);
      altitude = alt;
   }

   @Override
   public void readFrom(LineNumberReader in) throws IOException {
      super.readFrom(in);
      try {
         // A missing or unparsable altitude line gives NaN instead of failing the read; at end of
         // input readLine returns null and parseFloat throws.
         altitude = Float.parseFloat(in.readLine());
      } catch (Exception e) {
         altitude = Float.NaN;
      }
   }

   @Override
   public void writeTo(PrintStream out) {
      super.writeTo(out);
      out.println(altitude);
   }

   @Override
   public float getAltitude() {
      return altitude;
   }

   @Override
   public int getType() {
      return 1;
   }
   @Override
   public String toString() {
      return super.toString()+"altitude=" + getAltitude();
   }
}
