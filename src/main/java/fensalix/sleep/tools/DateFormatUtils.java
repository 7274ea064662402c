package fensalix.sleep.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The older screens' date helpers, in the default locale; the calendars come from YFTime.
 */
public class DateFormatUtils {

    /** Today at the start of the given hour (0-23). */
    public static Calendar todayAt(int hour) {
        return YFTime.getCalendarAtHour(hour);
    }

    /** The default sleep window: [bedtime, wake time]. */
    public static Calendar[] getSleepCalendars() {
        return YFTime.getDefaultSleepWindow();
    }

    /** The full name of the day of the week, e.g. "Sunday". */
    public static String getDayName(Calendar calendar) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
    }

    public static String formatDay(Calendar calendar) {
        return getDayName(calendar);
    }

    /** The short name of the day of the week, e.g. "Sun". */
    public static String formatDayOfWeek(Calendar calendar) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(calendar.getTime());
    }

    public static String format(Calendar calendar) {
        return formatDayOfWeek(calendar);
    }

    /** "Jan 1 - Jan 7, 2020": only the end carries the year. */
    public static String formatPeriod(Calendar start, Calendar end) {
        return new SimpleDateFormat("MMM d", Locale.getDefault()).format(start.getTime())
                + " - " + new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(end.getTime());
    }

    /** Seconds as "mm:ss", e.g. 75 gives "01:15". */
    public static String formatSeconds(long seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
