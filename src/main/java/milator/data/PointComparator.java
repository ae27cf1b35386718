/*
 * Orders points by ascending category and, within one category, by name ignoring case.
 * PointStore.sortPoints uses it, so points with lower category numbers come first.
 */
package milator.data;

import java.util.Comparator;

class PointComparator implements Comparator {

   final PointStore owner;
   PointComparator(PointStore store) {
      owner = store;
   }
   @Override
   public int compare(Object o1, Object o2) {
      TrailPoint p1 = (TrailPoint) o1;
      TrailPoint p2 = (TrailPoint) o2;
      int category1 = p1.getCategory();
      int category2 = p2.getCategory();
      if (category1 == category2) {
         return p1.getName().compareToIgnoreCase(p2.getName());
      }
      return (category1 < category2) ? -1 : 1;
   }
}
