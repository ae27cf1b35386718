/*
 * Last-in-first-out stack on a Vector whose last element is the top. pop and peek return null on
 * an empty stack instead of throwing. pushOrUnwindTo casts every entry to Integer, so the stack
 * must hold only Integers. It either pushes a new value or pops back down to an existing one, so
 * every value appears at most once.
 */
package milator.util;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectStack 
{
    private Vector items;

    public ObjectStack()
    {
        items = new Vector();
    }

    //
    // Stack operations
    public Object pop()
    {
        //
        // If the stack is empty, return null
        //
        Object obj = null;

        int count = items.size();
        if (count > 0)
        {
            //
            // The last item in the vector is the top of the
            // stack
            // 
            obj = items.elementAt(count-1);
            items.removeElementAt(count-1);
        }
        
        return obj;
    }

    // 
    // Add a value to the stack. If this value already
    // exists in the stack, remove everything above it,
    // keeping the value itself. If the value was not in
    // the stack, then add it to the stack.
    //
    public void pushOrUnwindTo(int val)
    {
        boolean found;
        int depth;

        int matchDepth = 0;
        
        {
            found = false;
            depth = 0;
            
            // Scans from the bottom of the stack, so matchDepth is the lowest position holding
            // val.
            Enumeration en = items.elements();
            while (en.hasMoreElements())
            {
                Integer itemVal = (Integer) en.nextElement();
                if (itemVal.intValue() == val)
                {
                    matchDepth = depth;
                    found = true;
                    break;
                }
                depth++;
            }
        }
        
        if (found)
        {
            //
            // Found, delete everything above that element
            //
            int countDelete = items.size() - matchDepth - 1;
            for (int i = 0; i < countDelete; i++)
            {
                pop();
            }
        }
        else
        {
            //
            // Add this element to the stack, unless
            // it is a -1
            //
            if (val != -1)
            {
                items.addElement(new Integer(val));
            }
        }
    }

    public Object peek()
    {
        //
        // If the stack is empty, return null
        //
        Object obj = null;

        int count = items.size();
        if (count > 0)
        {
            //
            // The last item in the vector is the top of the
            // stack
            // 
            obj = items.elementAt(count-1);
        }

        return obj;
    }
    
    public boolean isEmpty()
    {
        return items.size() == 0;
    }
}
