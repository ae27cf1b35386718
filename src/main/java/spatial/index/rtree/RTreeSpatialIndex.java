package spatial.index.rtree;

import app.gis.config.AppConfig;
import app.gis.geometry.LatLonPoint;
import app.gis.geometry.Rectangle;
import app.gis.geometry.ShapeList;
import app.gis.lock.LockTimeoutException;
import app.spatial.cache.FileStorage;
import spatial.index.IndexRecord;

import java.io.File;

/**
 * Contains wrapper implementation for R-Tree spatial indexing structures.
 * 
 *
 */
public class RTreeSpatialIndex {
	
	/**
	 * One index is cached for the whole process; open reuses it when the directory matches and
	 * closes it otherwise.
	 */
	private static String cachedPath = null;
	private static String cachedFileName = null;
	private static RTreeSpatialIndex cachedIndex = null;	
	
	/**
	 * Negative means not yet computed; getTolerance sets it on its first call and keeps that value
	 * for every later point.
	 */
	private float tolerance = -1;
	public RTree tree;
	
	/**
	 * If opening fails the error is only logged and tree stays null.
	 */
	public RTreeSpatialIndex(File f) {
	    
		if (AppConfig.debug) {
			AppConfig.logger.debug("RTreeSpatialIndex() Opening R-Tree Spatial Index. " + f.getName(), this);
		}

		/** 
		 * Load R-Tree spatial index
		 */
		try {
	  		FileStorage fs = new FileStorage(f);
	    	tree = new RTree(fs);
	    	System.out.println("dev: remove this");
	    	// Walks every node once right after opening.
	    	tree.traverse();
	  	} catch (IndexException e) {
	  		AppConfig.logger.error("RTreeSpatialIndex() Could not create R-Tree Spatial Index. " + e.getMessage(), this);
	  	}
	}
	
	/**
	 * Distance from x0, y0 to the nearest point on the segment x1,y1 - x2,y2.
	 * 
	 * @param x1 lat for point 1
	 * @param y1 lon for point 1
	 * @param x2 lat for point 2
	 * @param y2 lon for point 2
	 * @param x0 lat for point 0
	 * @param y0 lon for point 0
	 * @return
	 */
	public static double distanceToSegment (float x1, float y1, float x2, float y2, float x0, float y0) {		
		// u is the fraction along the segment of the point nearest point 0, e.g. segment
		// (0,0)-(2,0) and point (1,1) give u = 0.5 and nearest point (1,0).
		double u, dx, dy, distance;
		
		dx = x2 - x1;
		dy = y2 - y1;
		
		// A zero-length segment would divide by zero below, so it is treated as a single point.
		if ((dx == 0) && (dy == 0)) {
			distance = LatLonPoint.distance(x1, y1, x0, y0);
		}
		else {
			u = ((x0 - x1) * dx + (y0 - y1) * dy) / ((dx * dx) + (dy * dy));
			
			// u within 0.000005 of either end snaps to that endpoint, which also covers
			// projections falling beyond the segment.
			if (u <= 0.000005) {
				distance = LatLonPoint.distance(x1, y1, x0, y0);
			}
			else if (u >= 0.999995) {
				distance = LatLonPoint.distance(x2, y2, x0, y0);
			}
			else {
				distance = LatLonPoint.distance((float)(x1 + (u * dx)), 
												(float)(y1 + (u * dy)),												
												x0, y0);
			}
		}

		return(distance);
	}
	
	/**
	 * Open the R-Tree index file in path, reusing the cached index for the same directory.
	 * @param path
	 * @param fileName
	 * @return
	 */
	 public static RTreeSpatialIndex open(String path, String fileName){	   		
		
	  	/*
	  	 * Check for a cached RTreeSpatialIndex object for the same directory.
	  	 * 
	  	 * if no cached index exists,
	  	 * simply open the R-Tree file.
	  	 */
		RTreeSpatialIndex index = null;
	  		
	  	// Only the directory is compared, so a different fileName in the same directory still gets
	  	// the cached index.
	  	if ((cachedPath != null) && (cachedFileName != null) &&
	  		(cachedIndex != null) && (cachedPath.equals(path.endsWith("/") ? path : path + "/"))){	  			
	  			index = cachedIndex; // Return cached version
	  			System.out.println("Dev returning cached Rtree");
	  	}	  	
	  	else{
	  		/*
	  		 * Close previously open index before opening a new one.
	  		 */
	  		if (cachedIndex != null){
	  			System.out.println("Dev closing previously cached Rtree "+cachedFileName);
	  			// The old index is closed first, and the cache fields are cleared so a failed open
	  			// leaves nothing cached.
	  			cachedIndex.close();
	  			cachedPath = null;
	  			cachedFileName = null;
	  			cachedIndex = null;	
	  		}
	  				
	  		// Lets path + fileName name a file inside the directory, e.g. "data" + "idx" becomes
	  		// "data/idx".
	  		if (!path.endsWith("/")) {	  		
	  	 		path += "/";
	  		}
	  		
	  		/** 
		  	 * Load properties from property file.
		  	 */
		  	AppConfig.loadProperties(path + "gis.properties");
		  	
		  	/*
		  	 * Set index type properties.
		  	 */
		  	
		  	AppConfig.getProperties().setProperty("gis.source.multiscale", "false");
		  	// These settings override the values just loaded, and debug logging is switched off
		  	// for all later calls, not just this index.
		  	AppConfig.getProperties().setProperty("gis.source.index", "RTREE");
		  	AppConfig.debug = false;
		  	
		  	// Exceptions thrown here are printed, and open then returns null with nothing cached.
		  	try {
		  		
			  	File file = new File(path + fileName);
				index = new RTreeSpatialIndex(file);
				// A file that could not be opened leaves tree null: nothing is cached then.
				if (index.tree == null) {
					return null;
				}
				cachedPath = path;
				cachedFileName = fileName;
				cachedIndex = index;
				System.out.println("Create new rtree");
					  	
		  	} catch (Exception e) {
		  		e.printStackTrace();
	    	}

	  	}
	  
	  	return(index);
   	}
		
	  /**
	   * Longitude half-width of the query box, chosen by absolute latitude band; e.g. lat -45
	   * becomes 45, giving 0.00035.
	   */
	  public float getTolerance(LatLonPoint p) {  
	    // If we already figured out the tolerance, return it.
	    if (tolerance >= 0) {
	      return tolerance;
	    }

	    // Otherwise, calculate it based on the latitude.
	    float lat = p.getLat();
	    if (lat < 0) {
	      lat *= -1;      
	    }
	  	    	  
	    if (lat <= 30) {
	      tolerance = (float)0.00025;        
	    } else if (lat < 40) {
	      tolerance = (float)0.0003;  
	    } else if (lat < 50) {
	      tolerance = (float)0.00035;  
	    } else if (lat < 60) {
	      tolerance = (float)0.0005;  
	    } else if (lat < 70) {
	      tolerance = (float)0.00075;  
	    } else {
	      tolerance = (float)0.0008;  
	    }
	  
	    return tolerance;
	  }
	  
	  /**
	   * Return the entries nearest to 'p'. Up to points.length entries can be returned.
	   * @param p Latitude and longitude of query point.
	   * @param points Array that receives qualified points.
	   * @param distances Array that receives the distances to qualified points.
	   * @return number of entries found
	   */
	  public int nearestEntries(LatLonPoint p, IndexRecord[] points, double[] distances){
		  	
		ShapeList elems;
		int count = 0;
        
        // Candidates come only from the box around p built by makeQueryRegion.
        elems = search(makeQueryRegion(p));
        // distances must be at least as long as points; slots left unfilled end as null and
        // Double.MAX_VALUE.
        for (int i=0; i<points.length; i++) {
        	points[i] = null;
        	distances[i] = Double.MAX_VALUE;
        }
        
        if (elems.size == 1) {
          points[0] = elems.shapes[0].shape;
          IndexRecord closest = elems.shapes[0].shape;
          // Distance is measured to the diagonal from the minimum corner to the maximum corner of
          // the record's extents.
          distances[0] = distanceToSegment(closest.getMinX(),closest.getMinY(), closest.getMaxX(), closest.getMaxY(), p.getLat(), p.getLon());
          count = 1;
        } else {
          int n;
          
          // Collect the n nearest neighbors.
          for (int i = 0; i < elems.size; i++) {
              IndexRecord t = elems.shapes[i].shape;
              double distance = distanceToSegment(t.getMinX(),t.getMinY(), t.getMaxX(), t.getMaxY(), p.getLat(), p.getLon());
              n=0;
              	 	              
              // Insertion into a sorted list: the first slot holding a larger distance takes the
              // new entry, later ones shift right and the last falls off.
              while(n < points.length){
	                if (distance < distances[n]) {
	                	count++;              
	                	// Found a nearer neighbor. Shift other points.            	 	 
	                	if(points[n] != null){
	                		// There is a chance that there will be more points in "elems" than will actually fit in 
	                		// the neighbor set, so we must be careful to check on the last iteration.
	                		for (int j = points.length - 2; j >= n; j--) {
	                			points[j + 1] = points[j];
	                			distances[j + 1] = distances[j]; 
	                		}
	                	}
	                		    		  
	                	distances[n] = distance;
	                	points[n] = elems.shapes[i].shape;
	                	break;
	                }
	                n++;
              }
	      }                  
          // count counts insertions, not distinct kept entries, so it is capped at the array
          // length.
          if(count > points.length){
        	  count = points.length;
          }
        }
        
        return(count);
      }	
	  
	  /**
	   * Perform a window query.
	   * 
	   * @param searchWindow
	   * @return
	   */
	  public ShapeList search(Rectangle searchWindow){
		  
		  ShapeList l;
		  if (AppConfig.debug) {
			  AppConfig.logger.debug("R-Tree search algorithm running. [" + tree.storage.toString() + "]", this);	
		  }
		  try{
			l = tree.search(searchWindow);
		  }
		  catch(IndexException ne){
			  AppConfig.logger.error("RTreeSpatialIndex() Error searching index. " + ne.getMessage(), this);
			  
			  // Search failures are logged and yield an empty list instead of an exception.
			  l = new ShapeList(0);
		  }
		  catch(LockTimeoutException le){
			  AppConfig.logger.error("RTreeSpatialIndex() Error searching index. " + le.getMessage(), this);
			  
			  l = new ShapeList(0);
		  }
		  return(l);
	  }
	  
	  /**
	   * Close the underlying tree.
	   */
	  public void close(){	  
	      if (tree != null){
	         try {
				// An IndexException from closing is ignored.
				tree.close();
			} catch (IndexException e) {
			}
	      }
	}
	  
	/**
	 * Latitude half-height is fixed at 0.00023 and longitude half-width comes from getTolerance;
	 * corners run (lat1,lon1), (lat2,lon1), (lat2,lon2), (lat1,lon2).
	 */
	public Rectangle makeQueryRegion(LatLonPoint center) {
		float lat1 = center.lat - (float)0.00023;
		float lat2 = center.lat + (float)0.00023;
		float lon1 = center.lon - getTolerance(center);
		float lon2 = center.lon + getTolerance(center);
		Rectangle rect = new Rectangle(new float[] { lat1, lon1, lat2, lon1, lat2, lon2, lat1, lon2 });
		return rect;
	}
	
	@Override
	public void finalize(){
		// Closes the tree if close was never called explicitly.
		close();
	}	
}
