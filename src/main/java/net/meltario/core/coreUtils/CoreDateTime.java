/*
 * Wraps one instant in two Calendar copies, one in the device's default time zone and one in UTC,
 * so the same moment can be printed either way. Instances come from the current time, from a
 * Calendar, or from text tried against a short list of patterns. The isLocal flag says which copy
 * the input becomes. Every getter formats one of the two copies through getTimeFormatted with a
 * fixed US locale. Ordering, differences and field reads use the local copy. addTime returns a new
 * object, while set changes this one in place and rebuilds the UTC copy.
 */
package net.meltario.core.coreUtils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Generalized tool for managing and converting CoreUtils Times and Dates.
 */
public class CoreDateTime implements Comparable<CoreDateTime>
{
    /**
     * Two-digit year followed by the three-digit day of the year, so day 45 prints as the two year
     * digits followed by 045.
     */
    public static final String SHORT_FORMAT = "yyDDD";
    public static final String TIME_FORMAT = "HH:mm:ss";
    /**
     * Tried first by parseCalendar and written by getCurrentDateParsable, so that getter's output
     * can be read back by the String constructor.
     */
    public static final String PARSE_FORMAT = "yyyy-MM-dd " + TIME_FORMAT;
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String EXTENDED_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss:SSS zzz";
    /**
     * Same fields as EXTENDED_DATETIME_FORMAT, with underscores in place of the dashes and colons.
     */
    public static final String EXTENDED_FILE_OUT_FORMAT = "yyyy_MM_dd HH_mm_ss_SSS_zzz";
    public static final String EXTENDED_TIME_FORMAT = "HH:mm:ss:SSS zzz";
    public static final String TWELVE_HOUR_FORMAT = "h:mm a";
    public static final String TWELVE_HOUR_FULL_DATE_FORMAT = "h:mm a M/d/yy";
    public static final String TWENTYFOUR_HOUR_FULL_DATE_FORMAT = "HH:mm M/d/yy";
    public static final String TWENTYFOUR_HOUR_TIME_FORMAT = "HH:mm";
    public static final String DAY_NAME_MONTH_YEAR_FORMAT = "EEE, MMM dd, yyyy";
    /**
     * The constructor and set keep both calendars on the same instant; only the time zone differs,
     * and that is what changes the formatted text.
     */
    private Calendar utcTimeInstance;
    private Calendar localTimeInstance;

    //---------------------------------------------------------------------------------------------

    CoreDateTime(String unparsedDateTimeString, boolean isLocal) throws ParseException
    {
        // Parsing happens before delegation, so a string matching none of the patterns throws
        // ParseException and no object is made.
        this(parseCalendar(unparsedDateTimeString), isLocal);
    }

    //---------------------------------------------------------------------------------------------

    CoreDateTime() { this(Calendar.getInstance(), true); }

    //---------------------------------------------------------------------------------------------

    static CoreDateTime parseFromDisplayFormat(String displayString, boolean isLocal) throws ParseException
    {
        // The parsed Date replaces the calendar's current time, and the calendar keeps the default
        // time zone that Calendar.getInstance gave it.
        Calendar calendar = Calendar.getInstance();
        // Only the pattern "h:mm a M/d/yy" is accepted here; Locale.US makes the AM/PM marker
        // match in English whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat(TWELVE_HOUR_FULL_DATE_FORMAT, Locale.US);
        calendar.setTime(format.parse(displayString));
        return new CoreDateTime(calendar, isLocal);
    }

    //---------------------------------------------------------------------------------------------

    CoreDateTime(Calendar timeInstance, boolean isLocal)
    {
        // The input Calendar is kept, not copied, as the copy that isLocal names, and the other
        // copy is a clone given its own time zone. setTimeZone keeps the clone's instant and only
        // changes how its fields are read.
        if(isLocal)
        {
            localTimeInstance = timeInstance;
            utcTimeInstance = (Calendar) timeInstance.clone();
            utcTimeInstance.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        else
        {
            utcTimeInstance = timeInstance;
            localTimeInstance = (Calendar) timeInstance.clone();
            // Calendar.getInstance().getTimeZone() is the device's default zone at the moment this
            // runs.
            localTimeInstance.setTimeZone(Calendar.getInstance().getTimeZone());
        }
    }

    //---------------------------------------------------------------------------------------------

    private static Calendar parseCalendar(String dateString) throws ParseException
    {
        // Keeps the default time zone; a successful parse only sets its instant.
        Calendar calendar = Calendar.getInstance();
        // Order matters because the first pattern that parses wins, so PARSE_FORMAT takes priority
        // over the two display formats.
        String[] formats = { PARSE_FORMAT, TWELVE_HOUR_FULL_DATE_FORMAT, TWENTYFOUR_HOUR_FULL_DATE_FORMAT };
        int index = 0;
        boolean isParsed;
        do
        {
            isParsed = false;
            try
            {
                // A new formatter is made for each attempt; a failed parse throws, and the empty
                // catch lets the loop move on to the next pattern.
                SimpleDateFormat format = new SimpleDateFormat(formats[index], Locale.US);
                calendar.setTime(format.parse(dateString));
                isParsed = true;
            }
            catch(ParseException exception) { }

            // Advanced after every attempt. Text in the "HH:mm M/d/yy" form fails twice and
            // succeeds with index 2, which leaves index at 3 and isParsed true, ending the loop.
            index++;
        }while(!isParsed && index < formats.length);
        // Reached only when all three patterns failed; the error offset -1 points at no position
        // in the text.
        if(!isParsed) throw new ParseException("Unable to parse calendar", -1);
        return calendar;
    }

    //---------------------------------------------------------------------------------------------

    private String getTimeFormatted(String timeFormat, Calendar calendar)
    {
        // Locale.US keeps month names, weekday names and AM/PM markers in English.
        SimpleDateFormat format = new SimpleDateFormat(timeFormat, Locale.US);
        // Giving the formatter the chosen calendar makes it print in that calendar's time zone,
        // which is how the local and UTC getters differ for one instant.
        format.setCalendar(calendar);
        return format.format(calendar.getTime());
    }

    //---------------------------------------------------------------------------------------------

    public String getCurrentDate() { return getTimeFormatted(DATE_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getCurrentTime() { return getTimeFormatted(CoreDateTime.TIME_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getExtendedDateTime() { return getTimeFormatted(CoreDateTime.EXTENDED_DATETIME_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getFileOutExtendedDateTime() { return getTimeFormatted(EXTENDED_FILE_OUT_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getCurrentDateParsable() { return getTimeFormatted(PARSE_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getCurrentUTCDate() { return getTimeFormatted(DATE_FORMAT, utcTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getCurrentUTCTime() { return getTimeFormatted(TIME_FORMAT, utcTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getCurrent12HrTime() { return getTimeFormatted(TWELVE_HOUR_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getCurrentTimeContextFormatted(Context context)
    {
        // Follows the 12 or 24 hour clock setting seen through the given context.
        if(DateFormat.is24HourFormat(context))
        {
            return getTimeFormatted(TWENTYFOUR_HOUR_TIME_FORMAT, localTimeInstance);
        }
        else
        {
            return getCurrent12HrTime();
        }
    }

    //---------------------------------------------------------------------------------------------

    public String getCurrentDateTimeContextFormatted(Context context)
    {
        if(DateFormat.is24HourFormat(context))
        {
            return getCurrent24HrDateTime();
        }
        else
        {
            return getCurrent12HrDateTime();
        }
    }

    //---------------------------------------------------------------------------------------------

    public String getCurrentDayNameDate() { return getTimeFormatted(DAY_NAME_MONTH_YEAR_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getCurrent12HrDateTime() { return getTimeFormatted(TWELVE_HOUR_FULL_DATE_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getCurrent24HrDateTime() { return getTimeFormatted(TWENTYFOUR_HOUR_FULL_DATE_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getCurrentShortTime() { return getTimeFormatted(SHORT_FORMAT, localTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public String getShortTime() { return getTimeFormatted(SHORT_FORMAT, utcTimeInstance); }

    //---------------------------------------------------------------------------------------------

    public long getSecondsTo(CoreDateTime otherDateTime)
    {
        // Positive when otherDateTime is later; integer division drops the fraction toward zero,
        // so -1500 ms gives -1 and 999 ms gives 0.
        long differenceMilliseconds = otherDateTime.localTimeInstance.getTimeInMillis() - localTimeInstance.getTimeInMillis();
        return differenceMilliseconds / 1000;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public int compareTo(CoreDateTime other)
    {
        // Compares absolute milliseconds, so the result does not depend on the time zone of either
        // copy.
        return Long.compare(this.localTimeInstance.getTimeInMillis(), other.localTimeInstance.getTimeInMillis());
    }

    //---------------------------------------------------------------------------------------------

    public CoreDateTime addTime(int field, int value)
    {
        // Cloned so this object stays unchanged; Calendar.add carries into larger fields, so
        // adding 90 to MINUTE at 10:45 gives 12:15.
        Calendar newDateInstance = (Calendar) localTimeInstance.clone();
        newDateInstance.add(field, value);
        // The result is always built as local, so its UTC copy is recreated from the shifted local
        // time.
        return new CoreDateTime(newDateInstance, true);
    }

    //---------------------------------------------------------------------------------------------

    public void set(int field, int value)
    {
        // The field is changed in the local time zone. The UTC copy is then rebuilt from the local
        // one, because without that step the UTC getters would still show the old instant.
        localTimeInstance.set(field, value);
        utcTimeInstance = (Calendar) localTimeInstance.clone();
        utcTimeInstance.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    //---------------------------------------------------------------------------------------------

    public int get(int field) { return localTimeInstance.get(field); }
}
