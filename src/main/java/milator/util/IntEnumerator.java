/*
 * Wraps an Enumeration of Integer and unboxes each element; nextInt throws ClassCastException for
 * any other element type.
 */
package milator.util;

import java.util.Enumeration;

public class IntEnumerator {
    Enumeration enumeration;

    public IntEnumerator(Enumeration enumeration){
        this.enumeration = enumeration;
    }

    public boolean hasMore(){
        return enumeration.hasMoreElements();
    }

    public int nextInt(){
        Integer obj = (Integer)enumeration.nextElement();
        return obj.intValue();
    }
}
