package milator.util;

/**
 *  Exposes dynamic tree implementation to ease in expandability.
 */
public interface TreeNode
{
    /**
     * Leaf nodes report no children and throw IllegalStateException from addChild.
     */
    public int childCount();

    public TreeNode getChild(int index);

    public void setValue(Object value);
    
    public Object getValue();

    public void addChild(TreeNode node);
}
