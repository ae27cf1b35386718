package milator.util;

/**
 *  Exposes dynamic tree implementation to ease in expandability.
 */
public abstract class TreeBase
{

    /**
     * Returns a DefaultTree: an empty root with no child storage allocated yet.
     */
    public static TreeBase create()
    {
        return new DefaultTree();
    }
    
    public abstract int childCount();

    public abstract TreeNode getChild(int index);
    
    /**
     * Creates a node without attaching it; the caller adds it with addChild.
     */
    public abstract TreeNode newNode(boolean isLeaf);
    
    public abstract void addChild(TreeNode node);
    
}
