/*
 * Static helpers that format, parse and build Date and Calendar values; none of them keeps state,
 * and each call makes its own formatters. Text formatting takes its locale from
 * getLocale(context). The sleep-window helpers read the stored default sleep and wake times
 * through CoreDataManager and keep only their hour and minute, placing them on today's date from
 * getCurrentCalendar. Relative-time text uses ICU on API 24 and above and string resources below
 * it; both pick a unit from the size of the gap and fall back to a plain date for larger gaps.
 */
package fensalix.sleep.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.icu.text.DisplayContext;
import android.icu.text.RelativeDateTimeFormatter;
import android.icu.util.ULocale;
import android.os.Build;
import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

/**
 * Tool class to work with dates and times.
 */
public class YFTime {
    /**
     * Get day of week.
     */
    public static String formatWeekday(Context context, Calendar calendar){
        // "EEE" gives the short weekday name in the context's locale, for example "Mon" in
        // English.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE", YFTime.getLocale(context));
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Get time in 12 hour format.
     */
    public static String formatTime12Hour(Context context, Calendar calendar){
        // "hh" runs 01 to 12 and "a" adds the locale's AM/PM marker, so 13:05 prints as "01:05 PM"
        // in a US locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", YFTime.getLocale(context));
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Combine start date and end date.
     */
    public static String formatDateRange(Context context, Calendar start, Calendar end){
        Locale locale = YFTime.getLocale(context);
        // Only the end date carries the year, and this pattern's trailing space plus the " - "
        // separator leave two spaces before the dash.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d ", locale);
        String startDate = dateFormat.format(start.getTime());

        dateFormat = new SimpleDateFormat("MMM d, yyyy", locale);
        String endDate = dateFormat.format(end.getTime());

        return  startDate + " - " + endDate;
    }

    /**
     * Check if the input time is bewteen start and the end time.
     */
    public static boolean isTimeInRange(Calendar start, Calendar end, int target){
        // Both bounds become minutes since midnight (0 to 1439), so target must use the same unit
        // and the dates are ignored.
        int startTime = start.get(Calendar.HOUR_OF_DAY)*60 + start.get(Calendar.MINUTE);
        int endTiem = end.get(Calendar.HOUR_OF_DAY)*60 + end.get(Calendar.MINUTE);

        // An end before the start means the range wraps past midnight: start 22:00 (1320) and end
        // 06:00 (360) accept 00:30 (30) because 30 <= 360. Both bounds are inclusive.
        if(endTiem < startTime){
            return target >= startTime || target <= endTiem;
        }else{
            return target >= startTime && target <= endTiem;
        }
    }

    /**
     * Calculate default sleep start time and wake up time based on now's date (yyyy-mm-dd).
     */
    public static Calendar[] getDefaultSleepWindow(){
        // Only the hour and minute of the stored defaults are used; the dates come from today.
        SUDataManager suDataManager = CoreDataManager.getSuDataManager();
        Calendar sourceStart = suDataManager.getDefaultSleepTime();
        Calendar sourceEnd = suDataManager.getDefaultWakeTime();

        // getCalendarAtHour clears minutes, seconds and milliseconds, so the minute is set again
        // from the source.
        Calendar start = getCalendarAtHour(sourceStart.get(Calendar.HOUR_OF_DAY));
        start.set(Calendar.MINUTE, sourceStart.get(Calendar.MINUTE));

        Calendar end = getCalendarAtHour(sourceEnd.get(Calendar.HOUR_OF_DAY));
        end.set(Calendar.MINUTE, sourceEnd.get(Calendar.MINUTE));

        // for cross-day session, make sure start is always earlier.
        if (end.before(start)) end.add(Calendar.DAY_OF_MONTH, 1);

        // Move the window to the next day when it ended more than 10 minutes ago.
        Calendar now = getCurrentCalendar();
        // With a 13:00 to 14:00 window, at 14:20 the cutoff is 14:10 and both ends are before it,
        // so the window moves to tomorrow; at 14:05 the cutoff is 13:55 and it stays.
        now.add(Calendar.MINUTE, -10);
        // Both ends must be past the cutoff; a start in the past with a later end is a session in
        // progress and is kept.
        if(start.before(now) && end.before(now)){
            start.add(Calendar.DAY_OF_MONTH, 1);
            end.add(Calendar.DAY_OF_MONTH, 1);
        }

        // last protection in case all attempts to make start before end fails...
        if(end.before(start)) end.add(Calendar.DAY_OF_MONTH, 1);
        // After these steps the end is never before the start.
        return new Calendar[]{start, end};
    }

    /**
     * Tries the whole-second form first, then the millisecond form; both need a literal trailing
     * Z, so input with a numeric offset matches neither. Input that matches neither returns the
     * current time rather than throwing.
     */
    public static Date parseUtcDate(String isoTime){
        String pattern1 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
        String pattern2 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

        SimpleDateFormat utcFormat1 = new SimpleDateFormat(pattern1, Locale.US);
        utcFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat utcFormat2 = new SimpleDateFormat(pattern2, Locale.US);
        utcFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date;
        try{
            date = utcFormat1.parse(isoTime);
        }catch (ParseException e1){
            try{
                date = utcFormat2.parse(isoTime);
            }catch (ParseException e2){
                date = new Date();
            }
        }

        return date;
    }

    /**
     * A non-null format pattern wins; otherwise a style above 0 is used, else MEDIUM. Because
     * DateFormat.FULL is 0, a style of 0 also gives MEDIUM. A null date formats the current time.
     */
    public static String formatDate(Context context, int style, String format, Date date){
        Locale locale = getLocale(context);
        DateFormat defaultFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, locale);
        DateFormat dateFormat = (style>0)? SimpleDateFormat.getDateInstance(style, locale):defaultFormat;

        SimpleDateFormat userDateFormat = null;
        if(format != null) userDateFormat = new SimpleDateFormat(format, locale);

        dateFormat = (userDateFormat == null)?dateFormat:userDateFormat;
        return dateFormat.format((date == null)?new Date():date);
    }

    public static String formatRelativeTime(Context context, long timeMillis){
        // Both branches move the target back one second, so a time equal to now reads as one
        // second in the past; the zero minimum resolution and FORMAT_ABBREV_RELATIVE ask for the
        // finest, short form.
        long now = (new Date()).getTime();

        String result;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            long then = timeMillis - 1000;
            result = formatRelativeTimeIcu(context
                    , ULocale.forLocale(YFTime.getLocale(context))
                    , TimeZone.getDefault()
                    , then
                    , now
                    , 0
                    , DateUtils.FORMAT_ABBREV_RELATIVE
                    , DisplayContext.CAPITALIZATION_FOR_BEGINNING_OF_SENTENCE);
        }else{
            // getRelativeTimeSpan looks framework strings up by name; if a name is not found the
            // lookup yields 0 and getQuantityString throws, so any exception drops to the platform
            // DateUtils text.
            try {
                long then = timeMillis - 1000;
                result = getRelativeTimeSpan(context, then, now, 0, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            }catch (Exception e){
                long then = timeMillis - 1000;
                result = DateUtils.getRelativeTimeSpanString(then, now, 0, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
            }
        }

        return result;
    }

    /**
     * Always writes millisecond precision in UTC with a literal Z, the second form parseUtcDate
     * accepts.
     */
    public static String formatIsoUtc(Date date){
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat utcFormat = new SimpleDateFormat(pattern, Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utcFormat.format(date);
    }

    /**
     * Uses the same format choice as formatDate, and lets ParseException reach the caller.
     */
    public static Date parseDate(Context context, int style, String format, String dateString) throws ParseException{
        Locale locale = getLocale(context);
        DateFormat defaultFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, locale);
        DateFormat dateFormat = (style>0)? SimpleDateFormat.getDateInstance(style, locale):defaultFormat;

        SimpleDateFormat userDateFormat = null;
        if(format != null) userDateFormat = new SimpleDateFormat(format, locale);

        dateFormat = (userDateFormat == null)?dateFormat:userDateFormat;
        return dateFormat.parse(dateString);
    }

    /**
     * Null, empty or unparseable input gives the current moment fifteen years back, keeping
     * today's month, day and time; parsed input must match "yyyy/MM/dd" and lands at local
     * midnight.
     */
    public static Calendar parseCalendar(Context context, String dateString){
        Calendar calendar = Calendar.getInstance();
        if (dateString == null||dateString.equals("")) {
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 15);
        }else {
            try {
                Date date = parseDate(context, -1, "yyyy/MM/dd", dateString);
                calendar.setTime(date);
            } catch (ParseException e) {
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 15);
            }
        }
        return calendar;
    }

    /**
     * On API 24 and above the first entry of the configuration's locale list is used; older
     * versions expose a single locale field.
     */
    public static Locale getLocale(Context context){
        Locale locale;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }else{
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    /**
     * Counts calendar days rather than 24-hour spans, using each instant's own UTC offset, so
     * 23:30 one day and 00:30 the next differ by one day.
     */
    private static String formatDaysAgo(Resources resources, long then, long now) throws Exception{
        Time startTime = new Time();
        startTime.set(then);
        int startDay = Time.getJulianDay(then, startTime.gmtoff);

        Time endTime = new Time();
        endTime.set(now);
        int endDay = Time.getJulianDay(now, endTime.gmtoff);

        int diff = Math.abs(endDay - startDay);
        // Equal instants take the "in N days" plural.
        int resId = (now > then)?
                resources.getIdentifier("num_days_ago", "plurals", "android"):
                resources.getIdentifier("in_num_days", "plurals", "android");
        return String.format(resources.getQuantityString(resId, diff), diff);
    }

    /**
     * Picks the largest unit whose threshold the gap is still under, provided minMs is also under
     * it; counts truncate, so 90 seconds gives 1 minute. A week or more falls to formatDate with
     * style 0, which means MEDIUM.
     */
    private static CharSequence getRelativeTimeSpan(Context context, long time, long now, long minMs, int flags) throws Exception{
        Resources r = context.getResources();

        boolean abbrev = (flags & (DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_ABBREV_RELATIVE)) != 0;

        long duration = Math.abs(now - time);
        long count;

        int resId;
        // now equal to time counts as past.
        boolean past = (now >= time);
        if (duration < DateUtils.MINUTE_IN_MILLIS && minMs < DateUtils.MINUTE_IN_MILLIS) {
            count = duration / DateUtils.SECOND_IN_MILLIS;
            resId = past
                    ? (abbrev
                    ? r.getIdentifier("abbrev_num_seconds_ago", "plurals", "android")
                    : r.getIdentifier("num_seconds_ago", "plurals", "android"))
                    : (abbrev
                    ? r.getIdentifier("abbrev_in_num_seconds", "plurals", "android")
                    : r.getIdentifier("in_num_seconds", "plurals", "android"));
        } else if (duration < DateUtils.HOUR_IN_MILLIS && minMs < DateUtils.HOUR_IN_MILLIS) {
            count = duration / DateUtils.MINUTE_IN_MILLIS;
            resId = past
                    ? (abbrev
                    ? r.getIdentifier("abbrev_num_minutes_ago", "plurals", "android")
                    : r.getIdentifier("num_minutes_ago", "plurals", "android"))
                    : (abbrev
                    ? r.getIdentifier("abbrev_in_num_minutes", "plurals", "android")
                    : r.getIdentifier("in_num_minutes", "plurals", "android"));
        } else if (duration < DateUtils.DAY_IN_MILLIS && minMs < DateUtils.DAY_IN_MILLIS) {
            count = duration / DateUtils.HOUR_IN_MILLIS;
            resId = past
                    ? (abbrev
                    ? r.getIdentifier("abbrev_num_hours_ago", "plurals", "android")
                    : r.getIdentifier("num_hours_ago", "plurals", "android"))
                    : (abbrev
                    ? r.getIdentifier("abbrev_in_num_hours", "plurals", "android")
                    : r.getIdentifier("in_num_hours", "plurals", "android"));
        } else if (duration < DateUtils.WEEK_IN_MILLIS && minMs < DateUtils.WEEK_IN_MILLIS) {
            // The day count comes from calendar days, not from duration divided by a day.
            return formatDaysAgo(r, time, now);
        } else {
            return formatDate(context, 0, null, new Date(time));
        }
        // The plural form is chosen from the count cast to int, and the count is then written into
        // it.
        return String.format(r.getQuantityString(resId, (int) count), count);
    }

    @TargetApi(24)
    private static String formatRelativeTimeIcu(Context context
            , ULocale uLocale
            , TimeZone timeZone
            , long then
            , long now
            , long minResolution
            , int flags
            , DisplayContext capitalization) {

        // Uses the same thresholds as getRelativeTimeSpan but builds the phrase with ICU's
        // RelativeDateTimeFormatter.
        long duration = Math.abs(now - then);
        int count;
        RelativeDateTimeFormatter.RelativeUnit relUnit = null;

        boolean past = (now >= then);
        boolean isRelative = true;
        boolean abbrev = (flags & (DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_ABBREV_RELATIVE)) != 0;
        // Abbreviated flags give SHORT style, others LONG.
        RelativeDateTimeFormatter.Style relDateTimeformat = abbrev? RelativeDateTimeFormatter.Style.SHORT:RelativeDateTimeFormatter.Style.LONG;
        RelativeDateTimeFormatter.Direction relDirection = past? RelativeDateTimeFormatter.Direction.LAST: RelativeDateTimeFormatter.Direction.NEXT;
        RelativeDateTimeFormatter.AbsoluteUnit absUnit = null;

        if (duration < DateUtils.MINUTE_IN_MILLIS && minResolution < DateUtils.MINUTE_IN_MILLIS) {
            count = (int) (duration / DateUtils.SECOND_IN_MILLIS);
            relUnit = RelativeDateTimeFormatter.RelativeUnit.SECONDS;
        } else if (duration < DateUtils.HOUR_IN_MILLIS && minResolution < DateUtils.HOUR_IN_MILLIS) {
            count = (int) (duration / DateUtils.MINUTE_IN_MILLIS);
            relUnit = RelativeDateTimeFormatter.RelativeUnit.MINUTES;
        } else if (duration < DateUtils.DAY_IN_MILLIS && minResolution < DateUtils.DAY_IN_MILLIS) {
            count = (int) (duration / DateUtils.HOUR_IN_MILLIS);
            relUnit = RelativeDateTimeFormatter.RelativeUnit.HOURS;
        } else if (duration < DateUtils.WEEK_IN_MILLIS && minResolution < DateUtils.WEEK_IN_MILLIS) {
            // Counted in calendar days in timeZone; 1 becomes an absolute "yesterday" or
            // "tomorrow" phrase, 0 becomes "today", and 2 first tries a locale word.
            count = Math.abs(getJulianDayDiff(timeZone, then ,now));
            relUnit = RelativeDateTimeFormatter.RelativeUnit.DAYS;
            if(count == 2){
                String absFormat = null;
                if(past){
                    // LAST_2 and NEXT_2 ask for words such as "day before yesterday".
                    absFormat = getRelativeFormatter(uLocale, relDateTimeformat, capitalization).format(RelativeDateTimeFormatter.Direction.LAST_2, RelativeDateTimeFormatter.AbsoluteUnit.DAY);
                }else{
                    absFormat = getRelativeFormatter(uLocale, relDateTimeformat, capitalization).format(RelativeDateTimeFormatter.Direction.NEXT_2, RelativeDateTimeFormatter.AbsoluteUnit.DAY);
                }

                // Fall back to "2 days" when the locale has no word for it.
                if(absFormat != null && !absFormat.isEmpty()){
                    return absFormat;
                }
            }else if(count == 1){
                // DAY with LAST or NEXT gives the single-word form instead of "1 day ago".
                absUnit = RelativeDateTimeFormatter.AbsoluteUnit.DAY;
                isRelative = false;
            }else if(count == 0){
                absUnit = RelativeDateTimeFormatter.AbsoluteUnit.DAY;
                // THIS with DAY gives "today".
                relDirection = RelativeDateTimeFormatter.Direction.THIS;
                isRelative = false;
            }
        } else if(minResolution == DateUtils.WEEK_IN_MILLIS){
            // Weeks are used only when minResolution is exactly a week; formatRelativeTime passes
            // 0, so a week or more reaches the date fallback.
            count = (int) (duration / DateUtils.WEEK_IN_MILLIS);
            relUnit = RelativeDateTimeFormatter.RelativeUnit.WEEKS;
        }else{
            // The calendar only carries the instant to formatDate, which writes it in MEDIUM style
            // with a formatter in the default time zone.
            Calendar calendar = Calendar.getInstance(timeZone, uLocale.toLocale());
            calendar.setTimeInMillis(then);
            return formatDate(context, -1, null, calendar.getTime());
        }


        // A new formatter is made for each call.
        RelativeDateTimeFormatter relFormatter = getRelativeFormatter(uLocale, relDateTimeformat, capitalization);
        if(isRelative){
            return relFormatter.format(count, relDirection, relUnit);
        }else{
            return relFormatter.format(relDirection, absUnit);
        }
    }

    @TargetApi(24)
    private static RelativeDateTimeFormatter getRelativeFormatter(
            ULocale uLocale
            , RelativeDateTimeFormatter.Style style
            , DisplayContext capitalizationSpan
    ){
        // Passing null for the number format lets ICU use the locale's default.
        return RelativeDateTimeFormatter.getInstance(uLocale, null, style, capitalizationSpan);
    }

    /**
     * Get today's calendar at the start of the given hour.
     */
    public static Calendar getCalendarAtHour(int hour){
        // Today at the given hour, with a lenient Calendar, so an hour of 24 rolls into the next
        // day.
        Calendar calendar = getCurrentCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar getCalendarAtTime(int hour, int minute){
        Calendar calendar = getCurrentCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Returns the next time this hour and minute occurs, today or tomorrow.
     */
    public static Calendar getNextCalendarAtTime(int hour, int minute){
        Calendar calendar = getCurrentCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Seconds are zeroed first, so asking for 08:15 at 08:15:30 already counts as past and
        // returns tomorrow.
        if(calendar.before(getCurrentCalendar())){
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        return calendar;
    }

    /**
     * Same as getNextCalendarAtTime, with a 12 hour clock hour; amPm 0 is AM, anything else PM.
     */
    public static Calendar getNextCalendarAt12HourTime(int hour, int minute, int amPm){
        // Hour 12 counts as 0; then amPm 0 keeps the hour, and any other value adds 12.
        return getNextCalendarAtTime(hour % 12 + (amPm == 0 ? 0 : 12), minute);
    }

    /**
     * Get calendar represented value: julian day.
     */
    private static int getJulianDay(TimeZone timeZone, long julianDay) {
        // The zone offset at that instant is added so dividing by a day's milliseconds counts
        // local days; callers only subtract two results, so the constant cancels.
        int offset = timeZone.getOffset(julianDay);
        int JULIAN_DAY_EPOCH_OFFSET = 2440588;
        return (int) ((julianDay + offset) / (86400000)) + JULIAN_DAY_EPOCH_OFFSET;
    }

    /**
     * Get julian diff by subtraction.
     */
    private static int getJulianDayDiff(TimeZone timeZone, long earlyDay, long lateDay){
        int early = getJulianDay(timeZone, earlyDay);
        int late = getJulianDay(timeZone, lateDay);
        // Positive when lateDay is the later instant; the caller takes the absolute value.
        return late - early;
    }

    /**
     * Get current calendar
     */
    public static Calendar getCurrentCalendar(){
        // A fresh instance in the default zone and locale; the other builders start from it.
        return Calendar.getInstance();
    }

    /**
     * Get formatted duration
     */
    public static String formatDuration(Context context, long duration){
        // duration is in minutes: 135 gives 2 hours and 15 minutes, each followed by its label
        // from the resources.
        long minute = duration % 60;
        long hour = duration / 60;
        String result = (int)hour + " " + context.getString(R.string.hr_label)
                + " " + (int)minute + " " +  context.getString(R.string.min_label);
        return result;
    }

    /**
     * Get next calendar based on default sleep time
     */
    public static Calendar getNextDefaultSleepTime(){
        // Like getNextCalendarAtTime, but the hour and minute come from the stored default sleep
        // time.
        Calendar sourceStart = CoreDataManager.getSuDataManager().getDefaultSleepTime();
        Calendar start = getCurrentCalendar();
        start.set(Calendar.HOUR_OF_DAY, sourceStart.get(Calendar.HOUR_OF_DAY));
        start.set(Calendar.MINUTE, sourceStart.get(Calendar.MINUTE));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        // A sleep time earlier today, or equal to the current minute, moves to tomorrow.
        if(start.before(getCurrentCalendar())){
            start.add(Calendar.DAY_OF_MONTH, 1);
        }

        return start;
    }

    /**
     * Convert minutes to 24-hour clock presentation
     */
    public static String formatMinutesAsClock(int minute){
        // No wrap at 24 hours: 75 gives "01:15" and 1500 gives "25:00"; Locale.ENGLISH keeps the
        // digits ASCII.
        int hour = minute / 60;
        int minuteSpare = minute % 60;
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minuteSpare);
    }

    /**
     * Get midnight.
     */
    public static Date getMidnight(){
        // The start of the current day at 00:00:00.000 local time, not the next midnight.
        Calendar calendar = YFTime.getCalendarAtHour(0);
        return calendar.getTime();
    }
}
