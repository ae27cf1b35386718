/*
 * Holds the single value object for leaf and branch nodes; it starts as null.
 */
package milator.util;

class NodeBase
    {
        private Object value = null;

        public NodeBase()
        {
        }
        
        public Object getValue()
        {
            return value;
        }
        
        public void setValue(Object value)
        {
            this.value = value;
        }
    }
