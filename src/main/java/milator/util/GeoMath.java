/*
 * Static math helpers for map code: thin wrappers over Math, six-decimal truncation, great-circle
 * distance and a rectangle hit test.
 */
package milator.util;

public class GeoMath {

    public static double acos(double x1) {
        return Math.acos(x1);
    }

    public static final double abs(double x) {
        return Math.abs(x);
    }

    public static double ln(double x) {
        return Math.log(x);
    }

    public static double asin(double x){
        return Math.asin(x);
    }

    // Truncates (not rounds) to six decimal places.
    public static String formatSixDecimals(double num)
    {
        // Example: 1.23456789 becomes 1234567.89, the int cast gives 1234567, and the result
        // prints as 1.234567. The cast cuts toward zero, so negatives also move toward zero.
        num *= 1000000;

        num = (int)num;

        double fnum = num / (double)1000000;

        return String.valueOf(fnum);
    }

    // Great-circle distance in meters between two lat/lng points given in degrees.
    public static double haversineDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        double cosine;
        double c;
        double distance;

        // Converts degrees to radians by multiplying by pi/180.
        latitude1 *= 0.017453292519943295;
        latitude2 *= 0.017453292519943295;
        longitude1 *= 0.017453292519943295;
        longitude2 *= 0.017453292519943295;

        cosine = 
            Math.cos(latitude1)* Math.cos(latitude2) * power(Math.sin((longitude1 - longitude2)/2),2) + power(Math.sin((latitude1 - latitude2)/2),2);

        c = 2 * asin(Math.sqrt(cosine));

        // Multiplies the central angle by the Earth radius in meters.
        distance = 6371007.2 * c;

        return distance;
    }

    /**
     * Multiplies |n| times, so the cost grows with n. A negative n gives the reciprocal, e.g.
     * power(2, -3) = 1/8, and n = 0 gives 1.
     */
    public static double power(double target, int n) {
        double value=1; 
        boolean negative=false;
        if(n < 0){
            negative=true;
            n = 0 - n;
        }
        while (0 < n--)
            value *= target;
        return (negative ? 1/value : value);        
    }

    /**
     * Bounds are half-open: x is inside and x + w is not. For example, x=10 and w=5 accept
     * touched_x from 10 to 14.
     */
    public static  boolean isPointInRect(int x, int y, int w, int h, int touched_x, int touched_y) {
        boolean within_x = touched_x >= x && touched_x < (x + w);
        boolean within_y = touched_y >= y && touched_y < (y + h);

        return within_x && within_y;
    }
}
