/*
 * Holds a fixed table of twelve winter activities with their MET intensity values, filled once in
 * the constructor in display order. getInstance shares one lazily created table, although the
 * public constructor also allows separate copies. getActivities hands out the internal array
 * itself, so a caller's changes are seen by everyone who holds it.
 */
package milator.util;

public class MetActivities 
{
    private static MetActivities instance = null;
    private MetActivity activities[];
    
    public static MetActivities getInstance()
    {
        if (null == instance)
        {
            instance = new MetActivities();
        }
        return instance;
    }

    public MetActivities()
    {
        int ndx = 0;
        // The length must equal the number of assignments below; adding an entry without growing
        // the array throws ArrayIndexOutOfBoundsException.
        activities = new MetActivity[12];

        activities[ndx++] = new MetActivity(this, 6.0, "downhill, moderate");
        activities[ndx++] = new MetActivity(this, 5.0, "downhill, light");
        activities[ndx++] = new MetActivity(this, 8.0, "downhill, vigorous/racing");
        activities[ndx++] = new MetActivity(this, 7.0, "ski jumping, climb up with skis");
        activities[ndx++] = new MetActivity(this, 7.0, "X-Cntry skiing, 2.5mph, ski walking");
        activities[ndx++] = new MetActivity(this, 8.0, "X-Cntry skiing, 4-4.9mph, moderate");
        activities[ndx++] = new MetActivity(this, 9.0, "X-Cntry skiing, 5-7.9mph, vigorous");
        activities[ndx++] = new MetActivity(this, 14.0, "X-Cntry skiing, >8mph, racing");
        activities[ndx++] = new MetActivity(this, 16.5, "X-Cntry skiing, uphill, max effort");
        activities[ndx++] = new MetActivity(this, 7.0, "Sledding, bobsledding, luge");
        activities[ndx++] = new MetActivity(this, 8.0, "Snow shoeing");
        activities[ndx++] = new MetActivity(this, 3.5, "Snowmobiling");
    }
    
    public MetActivity[] getActivities()
    {
        return activities;
    }
};
