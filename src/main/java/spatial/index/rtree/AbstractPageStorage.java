package spatial.index.rtree;

import app.gis.config.AppConfig;
import app.gis.lock.LockTimeoutException;
import app.gis.lock.PageHandle;
import app.gis.lock.SharedLock;
import spatial.index.IndexRecord;

import java.util.Stack;

/**
 * Base for the page storages of the R-Tree index.
 * 
 */
public abstract class AbstractPageStorage {
	
	private SharedLock lock;
	private int pageSize;
	private Stack pathStack;

	/**
	 * Instantiate page store.
	 */
	public AbstractPageStorage(){
		this.lock = new SharedLock();
		// A missing or non-numeric page size property throws NumberFormatException here, at
		// construction.
		this.pageSize = Integer.parseInt(AppConfig.getProperties().getProperty("index.spatial.storage.pagesize"));		
		this.pathStack = new Stack();
	}
	
	/**
	 * Get the root page of index.
	 * @return
	 */
	public abstract Node getRoot();
	
	/**
	 * Resolves the child node referenced by entry r of node parent; RTree uses it for every downward
	 * step.
	 */
	public abstract Node chooseSubtree(IndexRecord r, Node parent) throws IndexException;
	
	/**
	 * Release a page handle.
	 * @param h
	 */
	public void release(PageHandle h){
		lock.release(h);
	}
	
	/**
	 * The same stack instance is returned on every call, so all callers share it.
	 */
	public Stack getPath(){
		return(this.pathStack);
	}
	
	/**
	 * Allocate a new page handle.
	 * @return
	 * @throws LockTimeoutException
	 */
	public PageHandle allocate() throws LockTimeoutException{
		// Every handle acquired here must be passed back to release, as RTree.search does in a
		// finally block.
		return(lock.acquire());
	}
	
	/**
	 * Close the index store.
	 * @throws IndexException
	 */
	public abstract void close() throws IndexException;
	
	/**
	 * Get the page storage's page size.
	 * @return
	 */
	public int getPageSize(){
		return(pageSize);
	}	
}
