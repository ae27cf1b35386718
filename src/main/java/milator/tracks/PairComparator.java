/*
 * Orders Pair objects holding Strings by their first element, breaking ties by the second, so a
 * sorted parameter list has one fixed order.
 */
package milator.tracks;

import java.util.Comparator;

import milator.util.Pair;

final class PairComparator implements Comparator
{
    public int compare(Object obj1, Object obj2)
    {
        Pair p1 = (Pair) obj1;
        Pair p2 = (Pair) obj2;
        
        String key1 = (String) p1.first;
        String key2 = (String) p2.first;
        
        int cmp = key1.compareTo(key2);
        if (0 == cmp)
        {
            String val1 = (String) p1.second;
            String val2 = (String) p2.second;
            cmp = val1.compareTo(val2);
        }

        return cmp;
    }
}
