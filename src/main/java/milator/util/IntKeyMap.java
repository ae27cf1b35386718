/*
 * Hashtable keyed by int, boxing each key to Integer; keys come back through an IntEnumerator in
 * the Hashtable's own order.
 */
package milator.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class IntKeyMap {

    private Hashtable table = new Hashtable();

    public IntKeyMap() {
    }

    /**
     * Returns the previous value for the key, or null. A null val makes Hashtable throw
     * NullPointerException.
     */
    public Object put(int key, Object val) {
        return table.put(new Integer(key), val);
    }

    public IntEnumerator keys(){
        final Enumeration enumeration = table.keys();
        return new IntEnumerator(enumeration);
    }

    public boolean containsKey(int key) {
        return table.containsKey(new Integer(key));
    }

    public Object get(int key) {
        return table.get(new Integer(key));
    }
    
    public void clear() {
        table.clear();
    }

    public int size() {
        return table.size();
    }

}
