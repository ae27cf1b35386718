/*
 * Tree created by TreeBase.create. It is a root that holds top-level nodes in insertion order,
 * with the Vector created on the first add.
 */
package milator.util;

import java.util.Vector;

class DefaultTree extends TreeBase
{

    private Vector children = null;
    
    public DefaultTree()
    {
        children = null;
    }

    @Override
    public int childCount()
    {
        return children != null ? children.size() : 0;
    }

    @Override
    public TreeNode getChild(int index)
    {
        return children != null && index >= 0 && index < childCount() ? (TreeNode)children.elementAt(index) : null;
    }

    @Override
    public TreeNode newNode(boolean isLeaf)
    {
        // Creates a detached node; it becomes part of the tree only once passed to addChild here
        // or on a branch.
        return isLeaf ? new LeafNode() : new BranchNode();
    }

    @Override
    public void addChild(TreeNode node)
    {
        if(children == null)
            children = new Vector();
        
        children.addElement(node);
    }
}
