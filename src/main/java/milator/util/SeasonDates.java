/*
 * Static helpers for season date ranges and for time formatting. A boolean currentSeason selects
 * the fields: true uses the currentSeasonStart and currentSeasonEnd fields, and false uses the
 * seasonTwo start and seasonOne end fields. Boundaries are computed in the device's default time
 * zone and cached lazily in static fields, either as milliseconds guarded by a flag or as a
 * Calendar. The current-season Calendars are rebuilt on every call. The class also formats
 * durations as HH:MM:SS and instants as ISO-8601 strings ending in Z.
 */
package milator.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public abstract class SeasonDates
{
    private static int seasonOneYear = 2015;
    private static int seasonOneMonth = Calendar.JULY;
    private static int seasonOneDay = 1;
    private static int seasonOneHour = 0;
    private static int seasonOneMinute = 0;
    private static int seasonOneMillis = 0;
    /**
     * Cached Calendar returned as the same mutable object on every call of
     * getSeasonOneEndCalendar.
     */
    private static Calendar cachedSeasonOne = null;

    private static int seasonTwoYear = 2014;
    private static int seasonTwoMonth = Calendar.JULY;
    private static int seasonTwoDay = 1;
    private static int dayStartHour = 0;
    private static int dayStartMinute = 0;
    private static int dayStartMillis = 0;
    /**
     * Each cached millisecond value has its own flag, so no long value has to double as an "unset"
     * marker.
     */
    private static long cachedSeasonTwo = 0;
    private static boolean seasonTwoCached = false;
    private static long cachedSeasonOneMillis = 0;
    private static boolean seasonOneCached = false;

    private static int seasonThreeYear = 2010;
    private static int seasonThreeMonth = Calendar.SEPTEMBER;
    private static int seasonThreeDay = 18;
    private static int seasonThreeHour = 0;
    private static int seasonThreeMinute = 0;
    private static int seasonThreeMillis = 0;
    private static long cachedSeasonThree = 0;
    private static Calendar cachedSeasonThreeCal = null;
    
    private static int currentSeasonStartYear = 2014;
    private static int currentSeasonStartMonth = Calendar.FEBRUARY;
    private static int currentSeasonStartDay = 1;
    private static int currentSeasonStartHour = 0;
    private static int currentSeasonStartMinute = 0;
    private static int currentSeasonStartMillis = 0;
    private static long cachedCurrentSeasonStart = 0;
    private static boolean currentStartCached = false;

    private static int currentSeasonEndYear = 2015;
    private static int currentSeasonEndMonth = Calendar.FEBRUARY;
    private static int currentSeasonEndDay = 1;
    private static int currentSeasonEndHour = 0;
    private static int currentSeasonEndMinute = 0;
    private static int currentSeasonEndMillis = 0;
    private static long cachedCurrentSeasonEnd = 0;
    private static boolean currentEndCached = false;


    /**
     * True for months after 6 in seasonTwoYear or for months up to 6 in seasonOneYear, and day is
     * ignored. With the fields 2014 and 2015, (2014, 7) and (2015, 6) are true and (2015, 7) is
     * false. The caller's month numbering decides which month counts as 6.
     */
    public static boolean isInSeasonOne(int year, int month, int day)
    {
        return ((year == seasonTwoYear && month > 6) ||
                (year == seasonOneYear && month <= 6));
    }

    /**
     * true checks the current season's years through isInSeasonTwo, and false checks through
     * isInSeasonOne.
     */
    public static boolean isInSeason(int year, int month, int day, 
                                     boolean currentSeason)
    {
        boolean retval = false;

        if (currentSeason)
        {
            retval = isInSeasonTwo(year, month, day);
        }
        else 
        {
            retval = isInSeasonOne(year, month, day);
        }

        return retval;
    }

    /**
     * Computes the start of the non-current season once from the seasonTwo fields and returns the
     * cached value on later calls.
     */
    private static long getSeasonTwoStartMillis()
    {
        if (!seasonTwoCached)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, seasonTwoYear);
            calendar.set(Calendar.MONTH, seasonTwoMonth);
            calendar.set(Calendar.DATE, seasonTwoDay);
            calendar.set(Calendar.HOUR_OF_DAY, dayStartHour);
            calendar.set(Calendar.MINUTE, dayStartMinute);
            calendar.set(Calendar.MILLISECOND, dayStartMillis);
            cachedSeasonTwo = calendar.getTime().getTime();
            seasonTwoCached = true;
        }
        
        return cachedSeasonTwo;
    }

    private static long getSeasonOneEndMillis()
    {
        if (!seasonOneCached)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, seasonOneYear);
            calendar.set(Calendar.MONTH, seasonOneMonth);
            calendar.set(Calendar.DATE, seasonOneDay);
            calendar.set(Calendar.HOUR_OF_DAY, seasonOneHour);
            calendar.set(Calendar.MINUTE, seasonOneMinute);
            calendar.set(Calendar.MILLISECOND, seasonOneMillis);
            cachedSeasonOneMillis = calendar.getTime().getTime();
            seasonOneCached = true;
        }

        return cachedSeasonOneMillis;
    }

    /**
     * The start of the range that isOutsideSeason tests against, chosen the same way as
     * getSeasonBoundaryMillis.
     */
    private static long getSeasonStartMillis(boolean currentSeason)
    {
        long start = 0;
        if (currentSeason)
        {
            start = getCurrentSeasonStartMillis();
        }
        else
        {
            start = getSeasonTwoStartMillis();
        }
        return start;
    }

    /**
     * The end of that range: the current season's end, or the seasonOne end for the other season.
     */
    private static long getSeasonBoundaryMillis(boolean currentSeason)
    {
        long boundary = 0;

        if (currentSeason)
        {
            boundary = getCurrentSeasonEndMillis();
        }
        else
        {
            boundary = getSeasonOneEndMillis();
        }

        return boundary;
    }

    /**
     * Compares the present moment with the cached seasonOne end Calendar; Calendar.after compares
     * the two instants.
     */
    public static boolean isAfterSeasonOne()
    {
        Date today = new Date();

        Calendar seasonCal = getSeasonOneEndCalendar();
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(today);

        return todayCal.after(seasonCal);
    }

    /**
     * Returns true when the present moment is past the boundary, or when the timestamp falls
     * before the start or after the boundary. Both range ends count as inside. Once the present
     * moment passes the boundary, every timestamp is reported outside, whatever its value.
     */
    public static boolean isOutsideSeason(long timestamp, boolean currentSeason)
    {
        //
        // Outside if the season has already ended, or the timestamp
        // lies before the season start or after the season boundary
        //
        long now = System.currentTimeMillis();
        // Both boundary reads return the same cached value, so calling it twice gives matching
        // results.
        long tomorrow = getSeasonBoundaryMillis(currentSeason);

        return ((now > tomorrow) || 
                (timestamp < getSeasonStartMillis(currentSeason)) ||
                (timestamp > getSeasonBoundaryMillis(currentSeason)));
    }

    public static boolean isAfterSeasonEnd(boolean currentSeason)
    {
        boolean retval = false;
        if (currentSeason)
        {
            retval = isAfterCurrentSeasonEnd();
        }
        else
        {
            retval = isAfterSeasonOne();
        }
        return retval;
    }

    /**
     * Months up to endStage, which is 1 for the current season and 6 otherwise, belong to the
     * season that began the year before; day is ignored. Example: month 1 of year 2015 with
     * currentSeason true gives "2014-2015", while month 2 gives "2015-2016".
     */
    public static String formatSeasonLabel(int day, int month, int year, 
                                           boolean currentSeason)
    {
        String label = null;
        int endStage = currentSeason ? 1 : 6;

        if (month <= endStage)
        {
            label = "" + (year - 1) + "-" + (year);
        }
        else
        {
            label = "" + (year) + "-" + (year + 1);
        }
        
        return label;
    }

    /**
     * True for months from 3 in currentSeasonStartYear or months up to 3 in currentSeasonEndYear,
     * and date is ignored. With the fields 2014 and 2015, (2014, 3) and (2015, 3) are true and
     * (2015, 4) is false.
     */
    private static boolean isInSeasonTwo(int year, int month, int date)
    {
        return ((year == currentSeasonStartYear && month >= 3) ||
                (year == currentSeasonEndYear && month <= 3));
    }

    /**
     * The Calendar being non-null marks the cache as filled, and the milliseconds are stored in
     * the same block, so both are set together.
     */
    public static long getSeasonThreeMillis()
    {
        if (null == cachedSeasonThreeCal)
        {
            cachedSeasonThreeCal = Calendar.getInstance();
            cachedSeasonThreeCal.set(Calendar.YEAR, seasonThreeYear);
            cachedSeasonThreeCal.set(Calendar.MONTH, seasonThreeMonth);
            cachedSeasonThreeCal.set(Calendar.DATE, seasonThreeDay);
            cachedSeasonThreeCal.set(Calendar.HOUR_OF_DAY, seasonThreeHour);
            cachedSeasonThreeCal.set(Calendar.MINUTE, seasonThreeMinute);
            cachedSeasonThreeCal.set(Calendar.MILLISECOND, seasonThreeMillis);
            
            Date date = cachedSeasonThreeCal.getTime();
            cachedSeasonThree = date.getTime();
        }

        return cachedSeasonThree;
    }

    public static String getSeasonLabel(boolean currentSeason)
    {
        if (currentSeason)
        {
            return getCurrentSeasonLabel();
        }
        else
        {
            return getPreviousSeasonLabel();
        }
    }
    
    /**
     * Truncates to whole seconds and does not wrap hours at 24, so the hour part can have more
     * than two digits. Example: 3723999 ms gives 3723 s, which is 1 h, 2 min and 3 s, rendered as
     * "01:02:03"; the zero shortcut returns the same text the general path would.
     */
    public static String formatDuration(long duration)
    {
        if (duration == 0)
        {
            return "00:00:00";
        }

        long secs = duration/1000;
        
        long hours = secs/3600;
        
        secs -= (3600*hours);
        
        long mins = secs/60;
        
        secs -= (60*mins);

        String hstring = String.valueOf(hours);
        if (hstring.length() == 1)
        {
            hstring = "0" + hstring;
        }
        String mstring = String.valueOf(mins);
        if (mstring.length() == 1)
        {
            mstring = "0" + mstring;
        }
        String sstring = String.valueOf(secs);
        if (sstring.length() == 1)
        {
            sstring = "0" + sstring;
        }

        return "" + hstring + ":" + mstring + ":" + sstring;
    }
    
    /**
     * Built from the seasonTwoYear and seasonOneYear fields, giving "2014-2015" with the values
     * above.
     */
    public static String getPreviousSeasonLabel()
    {
        return "" + seasonTwoYear + "-" + seasonOneYear;
    }

    /**
     * The Calendar is built only on the first call; later calls return the cached milliseconds.
     */
    public static long getCurrentSeasonStartMillis()
    {
        if (!currentStartCached)
        {
            Calendar calendar = getCurrentSeasonStartCalendar();
            cachedCurrentSeasonStart = calendar.getTime().getTime();
            currentStartCached = true;
        }

        return cachedCurrentSeasonStart;
    }

    public static long getCurrentSeasonEndMillis()
    {
        if (!currentEndCached)
        {
            Calendar calendar = getCurrentSeasonEndCalendar();
            cachedCurrentSeasonEnd = calendar.getTime().getTime();
            currentEndCached = true;
        }

        return cachedCurrentSeasonEnd;
    }

    public static String getCurrentSeasonLabel()
    {
        return "" + currentSeasonStartYear + "-" + currentSeasonEndYear;
    }

    /**
     * Rebuilds the end Calendar on every call and compares the present moment against it.
     */
    public static boolean isAfterCurrentSeasonEnd()
    {
        Date today = new Date();

        Calendar seasonCal = getCurrentSeasonEndCalendar();
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTime(today);

        return todayCal.after(seasonCal);
    }

    /**
     * Renders the Calendar's own fields in its own time zone, padding month, day, hour, minute and
     * second to two digits, and drops milliseconds; the year is not padded. MONTH 2 becomes "03".
     * The Z is appended whatever the zone, so only a GMT Calendar yields a true UTC string.
     */
    public static String formatIso8601(Calendar calendar)
    {
        String year = String.valueOf(calendar.get(Calendar.YEAR));

        //
        // Month field is indexed 0..11 for Jan-Dec
        //
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (month.length() == 1)
        {
            month = "0" + month;
        }
        
        String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        if (day.length() == 1)
        {
            day = "0" + day;
        }

        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        if (hour.length() == 1)
        {
            hour = "0" + hour;
        }

        String min = String.valueOf(calendar.get(Calendar.MINUTE));
        if (min.length() == 1)
        {
            min = "0" + min;
        }

        String sec = String.valueOf(calendar.get(Calendar.SECOND));
        if (sec.length() == 1)
        {
            sec = "0" + sec;
        }

        //
        // Always append the "Z" to indicate a UTC timestamp
        //
        String retval = year + "-" + 
            month + "-" +
            day + "T" + 
            hour + ":" + min + ":" + sec + "Z";

        return retval;
    }

    //
    // Render the given timestamp in UTC format
    //
    public static String formatUtcTime(long timestamp)
    {
        // A GMT Calendar makes the fields read by formatIso8601 UTC values, which matches the
        // appended Z.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        if (calendar == null)
        {
            //
            // Fall back to the default calendar timezone
            //
            calendar = Calendar.getInstance();
        }

        calendar.setTime(new Date(timestamp));

        //
        // formatIso8601 renders the fields of the GMT calendar
        // and appends the "Z"
        //
        String result = formatIso8601(calendar);
        
        return result;
    }

    //
    // Utility functions
    //
    private static Calendar getSeasonOneEndCalendar()
    {
        if (null == cachedSeasonOne)
        {
            cachedSeasonOne = Calendar.getInstance();
            cachedSeasonOne.set(Calendar.YEAR, seasonOneYear);
            cachedSeasonOne.set(Calendar.MONTH, seasonOneMonth);
            cachedSeasonOne.set(Calendar.DATE, seasonOneDay);
            cachedSeasonOne.set(Calendar.HOUR_OF_DAY, dayStartHour);
            cachedSeasonOne.set(Calendar.MINUTE, dayStartMinute);
            cachedSeasonOne.set(Calendar.MILLISECOND, dayStartMillis);
        }

        return cachedSeasonOne;
    }

    /**
     * Returns a new Calendar on every call, so callers can change it without touching any cache.
     */
    private static Calendar getCurrentSeasonStartCalendar()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, currentSeasonStartYear);
        calendar.set(Calendar.MONTH, currentSeasonStartMonth);
        calendar.set(Calendar.DATE, currentSeasonStartDay);
        calendar.set(Calendar.HOUR_OF_DAY, currentSeasonStartHour);
        calendar.set(Calendar.MINUTE, currentSeasonStartMinute);
        calendar.set(Calendar.MILLISECOND, currentSeasonStartMillis);

        return calendar;
    }

    private static Calendar getCurrentSeasonEndCalendar()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, currentSeasonEndYear);
        calendar.set(Calendar.MONTH, currentSeasonEndMonth);
        calendar.set(Calendar.DATE, currentSeasonEndDay);
        calendar.set(Calendar.HOUR_OF_DAY, currentSeasonEndHour);
        calendar.set(Calendar.MINUTE, currentSeasonEndMinute);
        calendar.set(Calendar.MILLISECOND, currentSeasonEndMillis);

        return calendar;
    }

    
};
