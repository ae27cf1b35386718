/*
 * Converts metric distances and speeds to miles, kilometres, feet, mph and km/h. Each result is
 * truncated, not rounded, to two decimals by multiplying by 100, casting to long and dividing
 * back. Example: 1000 m is 0.62137 mi, which scales to 62.137, truncates to 62 and returns 0.62.
 * Negative values truncate toward zero.
 */
package milator.util;

public class UnitConverter 
{
    public static double metersToMiles(double meters) {
        double miles = (meters / 1609.344);
        miles = 100 * miles;
        miles = (long) miles;
        miles /= 100;
        return miles;
    }

    public static double metersPerSecondToMph(double metersPerSecond) {
        double mph = (metersPerSecond * 3600.0 / 1609.344);
        mph = 100 * mph;
        mph = (long) mph;
        mph /= 100;
        return mph;
    }

    public static double metersToKilometers(double meters)
    {
        double km = meters / 1000.0;
        km = km * 100;
        km = (long)km;
        km = km / 100;
        return km;
    }

    public static double metersPerSecondToKmh(double metersPerSecond) 
    {
        double kmh = (metersPerSecond * 3600.0 / 1000.0);
        kmh = 100 * kmh;
        kmh = (long) kmh;
        kmh /= 100;
        return kmh;
    }

    public static double metersToFeet(double meters)
    {
        double feet = 3.2808399 * meters;
        feet *= 100;
        feet = (long)feet;
        feet /= 100;
        return feet;
    }
}
