/*
 * A point that also carries a short category index. It reports type 2 so that PointStore rebuilds
 * it as this class. Its own lines are the base four; PointStore writes the category as a name on
 * the line before them.
 */
package milator.data;

import java.util.Hashtable;

public class CategoryPoint extends BasicPoint {

   private short category;

   public CategoryPoint(float lat, float lon, short category) {
      super(lat,lon);
      this.category = category;
   }

   /**
    * Clears the given table, or a new one when null, and maps the seven fixed names to 0–6.
    * PointStore gives any other name the next free index, starting at 7.
    */
   public static Hashtable buildCategoryTable(Hashtable ht) {
      if (ht == null) ht = new Hashtable();
      ht.clear();
      ht.put("Lifts", new Short((short) 0));
      ht.put("Green Trails", new Short((short) 1));
      ht.put("Blue Trails", new Short((short) 2));
      ht.put("Black Trails", new Short((short) 3));
      ht.put("Red Trails", new Short((short) 4));
      ht.put("Double Blue Trails", new Short((short) 5));
      ht.put("Double Black Trails", new Short((short) 6));
      return ht;
   }

   @Override
   public int getCategory() {
      return category;
   }

   @Override
   public int getType() {
      return 2;
   }
   @Override
   public String toString() {
      return super.toString()+":categrory=" + (int) category;
   }
}
