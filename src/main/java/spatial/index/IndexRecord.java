/*
 * Represents either a shape record (number, type, file offset, content length and extents) or an
 * R-Tree entry that points to a child node through pointOffset with its bounding rectangle.
 * contentLength also carries flag bits: the leaf and swap tests read its high bits, and getLength
 * masks them away. The min and max getters use the swap flags to choose between points[0..1] and
 * points[4..5] of extents.
 */
package spatial.index;

import app.gis.geometry.Rectangle;
import spatial.index.rtree.Visitable;

/**
 * Holds a single shape record in an index, or an entry pointing to a node of the R-Tree.
 */
public class IndexRecord {
	
	public int offset;
	public int contentLength;
	public int recordNumber;
	public int shapeType;
	public Rectangle extents;
	/**
	 * Stays 0 for shape records, and toString relies on this to tell the two kinds apart.
	 */
	public long pointOffset;
	
	public IndexRecord(int recordNumber, int shapeType, int offset, int contentLength, Rectangle extents){
		this.offset = offset;
		this.contentLength = contentLength;
		this.recordNumber = recordNumber;
		this.shapeType = shapeType;
		this.extents = extents;
	}
	
	public IndexRecord(Rectangle extents, long pointOffset){
		this.pointOffset = pointOffset;
		this.extents = extents;
	}
	
	public void accept(Visitable visitor){
		//TODO: Not implemented.
	}

	public boolean isLeaf(){
		return((contentLength & 0x10000000) != 0);
	}
	
	public boolean isSwapX(){
		// 0x80000000 is the sign bit, so this is true exactly when contentLength is negative.
		return((contentLength & 0x80000000) != 0);
	}
	
	public boolean isSwapY(){
		return((contentLength & 0x40000000) != 0);
	}
	
	public int getLength(){
		// Keeps only the low 16 bits, e.g. 0x10000020 gives 32.
		return(contentLength & 0x0000FFFF);
	}
	
	public float getMinX(){
		return((isSwapX()) ? (extents.points[0]) : (extents.points[4]));
	}
	
	public float getMinY(){
		return((isSwapY()) ? (extents.points[1]) : (extents.points[5]));
	}
	
	public float getMaxX(){
		return((isSwapX()) ? (extents.points[4]) : (extents.points[0]));
	}
	
	public float getMaxY(){
		return((isSwapY()) ? (extents.points[5]) : (extents.points[1]));
	}

	@Override
	public String toString() {
		// A node entry built with pointOffset 0 also prints in the shape-record form.
		if (pointOffset == 0){
			return("IndexRecord [RecordNumber=" + recordNumber + ", Offset=" + offset + ", ContentLength=" + contentLength + ", ShapeType=" + shapeType + ", Extents=" + extents + "]");
		}
		else{
			return("IndexRecord [EntryPointingNode PointOffset=" + pointOffset + ", MBR=" + extents + "]");
		}
	}
}
