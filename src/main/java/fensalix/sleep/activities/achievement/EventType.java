/*
 * Each constant describes a dated event: an achievement id, three resource ids, a holiday theme,
 * and a start/end window computed once when the enum is initialised, so the window stays fixed
 * from then on. isInTime compares that window with the current clock, and getAllEvents indexes
 * every constant by achievement id.
 */
package fensalix.sleep.activities.achievement;

import android.util.SparseArray;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import fensalix.sleep.R;
import fensalix.sleep.constants.HolidayTheme;
import fensalix.sleep.tools.YFTime;

public enum EventType {
	xmas(-1, -1, -1, -1, -1, 12, 1, -1, 12, 31, HolidayTheme.snowTheme),
	xmas2017(53, R.string.achievement_53_title, R.string.achievement_53_description, R.drawable.christmas2017_banner, 2017, 12, 1, 2017, 12, 31, HolidayTheme.snowTheme)
	;
	
	private int achievementId;
	private int titleResId;
	private int	descriptionResId;
	private int headerResId;
	private Date startTime;
	private Date endTime;
	private HolidayTheme holidayTheme;
	
	EventType(int achievementId, int titleResId, int descriptionResId, int headerResId, int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay, HolidayTheme holidayTheme) {
		this.achievementId		= achievementId;
		this.titleResId			= titleResId;
		this.descriptionResId	= descriptionResId;
		this.headerResId		= headerResId;
		
		
		// A non-positive year keeps whatever year the calendar already holds. That is how xmas
		// spans December 1 to December 31 of that year.
		Calendar start = YFTime.getCalendarAtHour(0);
		if (startYear > 0) {
		    start.set(Calendar.YEAR, startYear);
        }
		start.set(Calendar.MONTH, startMonth - 1);
		start.set(Calendar.DAY_OF_MONTH, startDay);

		Calendar end = YFTime.getCalendarAtHour(0);
        if (endYear > 0) {
            end.set(Calendar.YEAR, endYear);
        }
        // Stepping back one second before moving to the end day places the end one second before
        // the time getCalendarAtHour(0) gives, so the end day itself is covered.
        end.add(Calendar.SECOND, -1);
		end.set(Calendar.MONTH, endMonth - 1);
		end.set(Calendar.DAY_OF_MONTH, endDay);
		// A window whose end month and day fall before its start, such as a yearless range
		// crossing New Year, gets its end pushed into the next year.
		if (end.before(start))  {
			end.add(Calendar.YEAR, 1);
		}

		startTime = start.getTime();
		endTime = end.getTime();
		
		this.holidayTheme = holidayTheme;
	}
	
	public int getAchievementId() {
		return achievementId;
	}
	public int getTitleResId() {
		return titleResId;
	}
	public int getDescriptionResId() {
		return descriptionResId;
	}
	public int getHeaderResId() {
		return headerResId;
	}
	public Date getStartTime() {
		return startTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public HolidayTheme getHolidayTheme() {
		return holidayTheme;
	}
	
	public boolean isInTime() {
		Date now = new Date();
		// Both bounds are exclusive.
		return startTime.before(now) && endTime.after(now);
	}
	
	public String getTimeIntervalString() {
		DateFormat df = SimpleDateFormat.getDateInstance();
		return String.format(Locale.getDefault(), "%s - %s", df.format(startTime), df.format(endTime));
	}
	
	public static SparseArray<EventType> getAllEvents() {
		SparseArray<EventType> ids = new SparseArray<>();
		for (EventType et : EventType.values()) {
			// A duplicate achievement id overwrites the earlier entry; xmas is stored under key
			// -1.
			ids.put(et.getAchievementId(), et);
		}
		return ids;
	}
}
