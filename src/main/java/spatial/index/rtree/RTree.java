package spatial.index.rtree;

import app.gis.config.AppConfig;
import app.gis.geometry.Rectangle;
import app.gis.geometry.ShapeList;
import app.gis.lock.LockTimeoutException;
import app.gis.lock.PageHandle;
import app.spatial.cache.ShapeRecord;
import spatial.index.IndexRecord;

/**
 * Contains implementation of R-Tree spatial indexing structures.
 *
 */
public class RTree {
	
	/**
	 * Set to null by close; ensureOpen relies on that to reject later searches.
	 */
	protected AbstractPageStorage storage;
	private String nodeSplitAlgorithm;
	private int minNodeEntries;
	private int maxNodeEntries;
	
	public RTree(AbstractPageStorage storage){
		
		this.storage = storage;
		
		// Load algorithm parameters
		nodeSplitAlgorithm = AppConfig.getProperties().getProperty("index.spatial.rtree.nodesplit");
		// Load max/min entries per Node parameter
		minNodeEntries = Integer.parseInt(AppConfig.getProperties().getProperty("index.spatial.rtree.minnodecapacity"));
		maxNodeEntries = Integer.parseInt(AppConfig.getProperties().getProperty("index.spatial.rtree.maxnodecapacity"));
		
		// Only logged, construction goes on; e.g. min 4 with max 8 gives 4 >= 4 and is reported.
		if(minNodeEntries >= (maxNodeEntries / 2)){
			// Wrong R-Tree parameters, can affect correct operation!!!
			AppConfig.logger.error("RTree Entries per Node parameters are incorrect.", this);
		}
		
		if (AppConfig.debug) {
			AppConfig.logger.debug("RTree() Loading Node Splitting Algorithm: " + nodeSplitAlgorithm +
				", Min Node Entries: " + minNodeEntries + ", Max Node Entries: " + maxNodeEntries, this);
		}
	}
	
	/**
	 * Search for shapes starting at the root node of the storage.
	 * 
	 * @param query
	 * @param h
	 * @return
	 * @throws IndexException
	 */
	private ShapeList searchFrom(Rectangle query, PageHandle h) throws IndexException{
		
		// Fails with IndexException once the tree has been closed.
		ensureOpen();
		
		// Create an empty list to hold query results
		ShapeList visitor = new ShapeList(50, false);
		
		// Matches are capped at the length of the list's shape array, since collectLeaves stops
		// adding when it is full.
		collectLeaves(query, storage.getRoot(), visitor);
		
		return(visitor);
	}
	
	/**
	 * Debugging method. Returns contents of tree (as well as the in-order 
	 * entry list within each node if the node is an internal) as string tree.
	 * @param n
	 * @param level
	 * @return
	 * @throws IndexException
	 */
	private String dumpNode(Node n, int level) throws IndexException{
		// Each level indents one tab, and entries sit one tab deeper than their node line.
		StringBuffer entryBuffer = new StringBuffer();
		for(int i = 0; i < level; i++){
			entryBuffer.append("\t");
		}
		
		StringBuffer buffer = new StringBuffer();		
		buffer.append(entryBuffer);
		buffer.append("Node: ").append(n.getBounds());
		buffer.append(System.getProperty("line.separator"));
		entryBuffer.append("\t");
		
		for(int i = 0; i < n.getEntryCount(); i++){
			buffer.append(entryBuffer).append(n.getEntry(i)).append(System.getProperty("line.separator"));
			
			if(!n.isLeaf()){
				// Internal entries point at child nodes; each child subtree is printed right under
				// its entry.
				Node child = storage.chooseSubtree(n.getEntry(i), n);
				buffer.append(this.dumpNode(child, level + 1));
			}
		}
		return(buffer.toString());
	}
	
	/**
	 * Recursively descend nodes but only accept or reject leaf nodes. 
	 * Qualifying leaf nodes are added to the ShapeList visitor parameter.
	 * @param window
	 * @param n
	 * @param visitor
	 * @throws IndexException
	 */
	private void collectLeaves(Rectangle window, Node n, ShapeList visitor) throws IndexException{
		// Only entries whose extents intersect the window are followed, so subtrees outside it are
		// never loaded.
		for(int i = 0; i < n.getEntryCount(); i++){
			IndexRecord record = n.getEntry(i);
			
			if(record.extents.intersects(window)){
				if(n.isLeaf()){
					// Further matches are skipped rather than growing the list.
					if(visitor.size < visitor.shapes.length){
						visitor.add(new ShapeRecord(record));
					}
				}
				else{
				    // Recursively descend tree
					Node child = storage.chooseSubtree(record, n);
					collectLeaves(window, child, visitor);

				}
			}
		}
	}
	
	/**
	 * Ensure that page store is open.
	 * @throws IndexException
	 */
	private void ensureOpen() throws IndexException{
		if(storage == null){
			throw new IndexException("The index is closed!");
		}
	}
	
	/**
	 * General search for shapes.
	 * 
	 * @param searchWindow
	 * @return
	 * @throws LockTimeoutException
	 * @throws IndexException
	 */
	public ShapeList search(Rectangle searchWindow) throws LockTimeoutException, IndexException{
		
		ensureOpen();
		// The handle is held for the whole search and released in finally, even when the search
		// throws.
		PageHandle h = storage.allocate();
		try{
			return(searchFrom(searchWindow, h));
		}
		finally{
			storage.release(h);
		}
	}
	
	/**
	 * Close index.
	 * @throws IndexException
	 */
	public void close() throws IndexException{
		// A second call does nothing because storage is already null.
		if (storage != null){
			storage.close();
		}
		storage = null;
	}
	
	/**
	 * Traverse a node and its subtree.
	 * @param n
	 * @throws IndexException
	 */
	public void traverseNode(Node n) throws IndexException{
		// In-order traversal.
		for (int i=0; i<n.getEntryCount(); i++){
			n.getEntry(i);
			if (!n.isLeaf()){
				Node child = storage.chooseSubtree(n.getEntry(i), n);
				traverseNode(child);
			}
		}
	}
	
	/**
	 * IndexException is printed and swallowed, so traverse never throws a checked exception.
	 */
	public void traverse(){
		Node root;
		try {
			root = storage.getRoot();
			if (root != null){
				traverseNode(root);
			}
		} catch (IndexException e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	public String toString(){
		// Returns null if dumping the tree fails.
		Node root = storage.getRoot();
		String s = null;
		try {
			 s = dumpNode(root, 0);			
		} catch (IndexException e1) {
			e1.printStackTrace();
		}
		return(s);
	}
	
}
