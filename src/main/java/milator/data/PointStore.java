/*
 * Keeps points in a Vector in insertion order and converts them to and from a line format: a
 * header integer, then for each point a key line followed by the point's own lines. The key line
 * chooses the class of point to build. During a read, a temporary table maps category names to
 * indices, starting from CategoryPoint's fixed table. After the read it is turned into an array
 * from index to name, which writing uses to turn indices back into names.
 */
package milator.data;

import java.io.EOFException;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PointStore implements PointConsumer, PointCollection {

   private Comparator comparator = new PointComparator(this);
   /**
    * Exists only while readFrom runs; while it is null, categoryIndexOf returns -1.
    */
   Hashtable categoryIndex = null;
   /**
    * Stays null until a read completes, so before then categoryName gives Uncategorized for every
    * category point.
    */
   private String[] categoryNames = null;

   Vector points = new Vector(); // collection of TrailPoint
   /**
    * -1 means no zoom has been set, and addPoint then leaves a point's tile coordinates untouched.
    */
   private int zoom = -1;
   private String name = "";

   /**
    * "^%$_alt" gives type 1 and "0", as categoryName writes a BasicPoint, type 0. Any other key
    * gives type 2, with output[1] set to the key's category index.
    */
   private void parseCategoryKey(String key, int []output) {
      // output[1] keeps its previous value for types 0 and 1; only type 2 uses it.
      output[0] = 0;
      if (key.equals("^%$_alt")) {
         output[0] = 1;
      }
      else if (!key.equals("0")) {
         output[0] = 2;
         output[1] = (int) categoryIndexOf(key);
      }
   }

   /**
    * Any type other than 1 or 2 gives a BasicPoint. alt is used only for type 1, and category only
    * for type 2, where it is cast to short.
    */
   public static TrailPoint newPoint(float lat, float lon, float alt, int type, int category) {

      if (type == 1) {
         return new AltitudePoint(lat,lon,alt);
      }
      else if (type == 2) {
         return new CategoryPoint(lat,lon,(short)category);
      }
      else  {
         return new BasicPoint(lat,lon);
      }
   }

   private short categoryIndexOf(String category) {
      if (categoryIndex != null) {
         Short val = (Short) categoryIndex.get(category);
         if (val != null) return val.shortValue();
         // An unknown name gets the next index. With the seven fixed names, the first new name,
         // for example Uncategorized, gets index 7.
         short newIndex = (short) categoryIndex.size();
         categoryIndex.put(category, new Short(newIndex));
         return newIndex;
      }
      return -1;
   }

   private void loadCategories() {
      categoryIndex = CategoryPoint.buildCategoryTable(categoryIndex);
   }

   private void saveCategoryNames() {
      if (categoryIndex != null) {
         int categories = categoryIndex.size();
         if (categories > 0) {
            categoryNames = new String[categories];
            // Indices are handed out as size() at insertion, so they run 0 to categories-1 without
            // gaps and every array slot is filled.
            for (Enumeration e = categoryIndex.keys(); e.hasMoreElements(); ) {
               String categoryName = (String) e.nextElement();
               short j = ((Short) categoryIndex.get(categoryName)).shortValue();
               if (j >= 0 && j < categories) categoryNames[j] = categoryName;
            }
         }
         // The table is discarded after the read, so later calls to categoryIndexOf return -1
         // instead of adding names.
         categoryIndex.clear();
         categoryIndex = null;
      }
   }

   @Override
   public String categoryName(TrailPoint aPoint, short c) {
      // A point that is not a category point returns its type key instead of a name: "^%$_alt" for
      // altitude points, "0" for base points, and an empty string for any other implementation.
      if (aPoint != null && (!(aPoint instanceof CategoryPoint))) {
         if (aPoint instanceof AltitudePoint) return "^%$_alt";
         else if (aPoint instanceof BasicPoint) return "0";
         else return "";
      }
      // For example, c=7 after a read that met one extra name returns that name; c=-1, or no
      // completed read, gives Uncategorized.
      return (categoryNames == null || c < 0 || c >= categoryNames.length) ? "Uncategorized" : categoryNames[c];
   }


   @Override
   public Enumeration points() {
      return points.elements();
   }

   @Override
   public TrailPoint createPoint(float lat,float lon,float alt,int type, int category) {
      return newPoint(lat,lon,alt,type,category);
   }

   @Override
   public TrailPoint getPoint(int pos) {
      if (pos >= 0 && pos < points.size()) return (TrailPoint)points.elementAt(pos);
      return null;
   }

   @Override
   public void readFrom(LineNumberReader lr) throws IOException {
      loadCategories();
      // The store passes itself as the consumer, so parsed points go through addPoint and get the
      // current zoom.
      readFrom(lr,this);
      saveCategoryNames();
   }

   public void readFrom(LineNumberReader lr, PointConsumer pc) throws IOException {
      try {
         // The header must parse as an integer or the whole read fails; writeTo always writes 0
         // there.
         Integer.parseInt(lr.readLine()); // header line, value unused
         int []output =  {-1,-1};
         for (;;) {
            String category = lr.readLine();
            // Reaching end of input where a key line is expected ends the read normally.
            if (category == null) return;
            parseCategoryKey(category,output);
            // The point's own readFrom then sets its position and, for an altitude point, its
            // altitude.
            TrailPoint aPoint = newPoint(0,0,Float.NaN,output[0],output[1]);
            aPoint.readFrom(lr);
            pc.addPoint(aPoint);
         }
      }
      catch (EOFException eof) {
      }
      catch (Exception e) {
         throw new IOException(e.toString());
      }
   }

   @Override
   public void writeTo(PrintStream out) {
      out.println(0);
      Enumeration e = points();
      while (e.hasMoreElements()) {
         TrailPoint aPoint=(TrailPoint)e.nextElement();
          // The key written here makes readFrom rebuild the same class. A category point whose
          // index has no name is written as Uncategorized, and reading it back gives it a new
          // index.
          out.println(categoryName(aPoint,(short)aPoint.getCategory()));
          aPoint.writeTo(out);
      }
   }

   @Override
   public void setName(String name) {
      this.name = name;
   }

   @Override
   public void addPoint(TrailPoint aPoint) {
      if (-1 != zoom) {
         aPoint.setZoom(zoom);
      }
      points.addElement(aPoint);
   }

   @Override
   public int size() {
      return points.size();
   }

   @Override
   public void setZoom(int zoom) {
      this.zoom = zoom;
   }

   @Override
   public int getZoom() {
      return zoom;
   }

   @Override
   public void removePoint(int index) {
      if (points != null) {
         // index must be in 0 to size()-1; otherwise Vector.removeElementAt throws.
         points.removeElementAt(index);
      }
   }

   @Override
   public void sortPoints() {
      // Sorts the Vector in place with PointComparator's category-then-name order, which changes
      // the positions that getPoint and removePoint use.
      Collections.sort(points,comparator);
   }

   @Override
   public String getName() {
      return name;
   }

   @Override
   public void clear() {
      if (points != null) {
         points.removeAllElements();
      }
   }
   
}
