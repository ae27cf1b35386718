/*
 * Abstract R-tree node holding up to a configured number of index records, together with a running
 * bounding rectangle and a dirty flag. addEntry stores a record, lets the record visit the node
 * and grows the bounds. save writes the node through the subclass's writeNode and then clears the
 * flag.
 */
package spatial.index.rtree;

import app.gis.config.AppConfig;
import app.gis.geometry.Rectangle;
import spatial.index.IndexRecord;

public abstract class Node implements Visitable {
	/**
	 * Set by addEntry and cleared by save, so it marks a node whose changes have not yet been
	 * written.
	 */
	protected boolean dirty;
	private boolean leaf;
	protected int entryCount;
	protected Rectangle bounds;
	protected IndexRecord [] entries;
	
	
	public Node(){
		entryCount = 0;
		// Same property RTree reads as maxNodeEntries.
		int capacity = Integer.parseInt(AppConfig.getProperties().getProperty("index.spatial.rtree.maxnodecapacity"));
		// Extra slot to temporarily hold an additional entry.
		entries = new IndexRecord[capacity + 1];
	}
	
	/**
	 * Reads the slot directly with no range check; an index at or beyond entries.length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public IndexRecord getEntry(int i){
		return(entries[i]);
	}
	
	public abstract void accept(Node n);
	
	public final void addEntry(IndexRecord r){
		// Callers must keep entryCount below entries.length, which is maxnodecapacity + 1.
		entries[entryCount++] = r;
		r.accept(this);
		
		// The first entry seeds the bounds and each later one is unioned in, so bounds only grows
		// here.
		if(bounds == null){
			bounds = new Rectangle(r.extents.getPoints());			
		}
		else{
			bounds.union(r.extents);
		}
		
		dirty = true;
	}
	
	public void setLeaf(boolean b){
		this.leaf = b;
	}
	
	public boolean isLeaf(){
		return(leaf);
	}
	
	public int getEntryCount(){
		return(entryCount);
	}
	
	public Rectangle getBounds(){
		return(bounds);
	}
	
	/**
	 * dirty is cleared only if writeNode returns normally; a throw leaves the node marked dirty.
	 */
	public final void save() throws IndexException{		
		writeNode();		
		dirty = false;
	}
	
	protected abstract void writeNode()throws IndexException;

	@Override
	public String toString() {
		return("Node() [Leaf="+leaf+", Entries="+entryCount+", Bounds="+bounds+"]");
	}	
}
