package milator.chart;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A location on the chart, represented in Mercator tile coordinates.
 */
public class MercPoint  {
    public int mercX;
    public int mercY;
    
    /**
     * -1, -1 marks a point not yet set.
     */
    public MercPoint() {
        mercX = -1;
        mercY = -1;
    }
    
    public MercPoint(int x, int y) {
        mercX = x;
        mercY = y;
    }
    
    /**
     * Reads the coordinates from a data stream.
     * @param inStream    Stream to read from.
     */
    public void readFrom(DataInputStream inStream) throws IOException {
        // Reads two big-endian ints (8 bytes). On EOF, mercX may already be overwritten while
        // mercY keeps its old value.
        try {
            mercX = inStream.readInt();
            mercY = inStream.readInt();
        } catch (EOFException  eof) {
            throw new EOFException("Error reading Merc Point: " + eof.getMessage());
        }
    }
    
    /**
     * Writes the x, y coordinates to a stream.
     */
    public void writeTo(DataOutputStream outStream) throws IOException {
        outStream.writeInt(mercX);
        outStream.writeInt(mercY);
    }
    
    /**
     * Casts without a type check: a non-MercPoint argument throws ClassCastException, and null
     * throws NullPointerException.
     */
    public boolean equals(Object o) {
        MercPoint other = (MercPoint) o;
        return (mercX == other.mercX && mercY == other.mercY);
    }
    
    /**
     * Consistent with equals; (a, b) and (b, a) share the same hash.
     */
    public int hashCode() {
        return (mercX ^ mercY);
    }
}
