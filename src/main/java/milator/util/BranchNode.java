/*
 * Tree node that can hold children in insertion order, in a Vector created on the first addChild.
 */
package milator.util;

import java.util.Vector;

class BranchNode extends NodeBase implements TreeNode
    {
        private Vector children = null;

        public BranchNode()
        {
            super();
        }

        @Override
        public TreeNode getChild(int index)
        {
            // Returns null for any index out of range, including every index while no child has
            // been added.
            return children != null && index >= 0 && index < children.size() ? (TreeNode)children.elementAt(index) : null;
        }

        @Override
        public void addChild(TreeNode node)
        {
            if(children == null)
                children = new Vector();

            children.addElement(node);
        }

        @Override
        public int childCount()
        {
            return children != null ? children.size() : 0;
        }
    }
