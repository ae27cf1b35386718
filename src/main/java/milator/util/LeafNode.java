/*
 * Tree node that never has children: getChild always returns null, childCount is 0, and addChild
 * throws IllegalStateException.
 */
package milator.util;

class LeafNode extends NodeBase implements TreeNode
    {
        public LeafNode()
        {
            super();
        }

        @Override
        public TreeNode getChild(int index)
        {
            return null;
        }

        @Override
        public void addChild(TreeNode node)
        {
            throw new IllegalStateException("TreeNodeLeaf.addChild should not be called.");
        }

        @Override
        public int childCount()
        {
            return 0;
        }
    }
