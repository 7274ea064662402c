/*
 * Keeps each night's building in a local SQLite table and mirrors the row in memory. Static
 * queries read rows through query and fromCursor, which map the column list by position. Instance
 * methods such as finish, markFailed and setResult change fields and write the whole row through
 * save, which inserts once and then updates by local id. Two shared subjects tell subscribers that
 * rows were removed or changed. The class also carries the server's JSON field names, exports
 * finished nights as CSV and can be passed as a Parcelable.
 */
package fensalix.sleep.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.constants.Pattern;
import fensalix.sleep.database.SleepDatabase;
import fensalix.sleep.database.SleepDatabaseHelper;

/**
 * One night's building: the sleep and wake goals, when the night started and ended, and whether it
 * was kept. Rows live in the Buildings table; a row with is_ongoing set is the night in progress,
 * and is_dirty marks a row the server does not have yet.
 */
public class Building extends Placeable implements Parcelable
{
    /**
     * Shared by all instances, it emits after deleteAll and delete; listeners attach through
     * subscribeRemoval.
     */
    private static final PublishSubject<Void> removals = PublishSubject.create();
    /**
     * Emits after saveAll, deleteAll, delete, finish, markFailed and setResult. save on its own,
     * and the setters that only call save, emit nothing.
     */
    private static final PublishSubject<Void> changes = PublishSubject.create();

    /**
     * This is the row key in the table. A value of 0 means the row has not been inserted yet,
     * which is how save chooses between insert and update. Being transient keeps it out of Gson's
     * JSON.
     */
    private transient long localId;
    @SerializedName("id") private int buildingId;
    @SerializedName("building_type_gid") private int buildingTypeId;
    @SerializedName("sleep_goal_hour") private int sleepGoalHour;
    @SerializedName("sleep_goal_minute") private int sleepGoalMinute;
    @SerializedName("wake_goal_hour") private int wakeGoalHour;
    @SerializedName("wake_goal_minute") private int wakeGoalMinute;
    @SerializedName("sleep_time") private Date startTime;
    @SerializedName("wake_time") private Date endTime;
    @SerializedName("timezone") private int timezone;
    @SerializedName("is_success") private boolean success;
    @SerializedName("revenue_ratio") private double revenueRatio;
    @SerializedName("cheating") private boolean cheating;
    @SerializedName("holiday_flag") private int holidayFlag;
    /**
     * New objects start dirty, so a freshly created night counts as not yet on the server; saveAll
     * and updateFrom clear the flag for server copies.
     */
    private transient boolean dirty = true;
    /**
     * Only the full constructor and rows read back from the table set this; the type-only
     * constructor leaves it false.
     */
    private transient boolean ongoing;

    /**
     * A building placed in a town, known by its type only.
     */
    public Building(int buildingTypeId)
    {
        // Goals and times stay unset, the object starts dirty and not ongoing, and nothing is
        // written until save.
        this.buildingTypeId = buildingTypeId;
    }

    /**
     * A new night: the goals and the start; it stays ongoing until finish or markFailed.
     */
    public Building(int buildingTypeId, int sleepGoalHour, int sleepGoalMinute, int wakeGoalHour,
                    int wakeGoalMinute, Date startTime, Date endTime)
    {
        this.buildingTypeId = buildingTypeId;
        this.sleepGoalHour = sleepGoalHour;
        this.sleepGoalMinute = sleepGoalMinute;
        this.wakeGoalHour = wakeGoalHour;
        this.wakeGoalMinute = wakeGoalMinute;
        this.startTime = startTime;
        this.endTime = endTime;
        // This is the offset from UTC in minutes at the start, daylight saving included; for
        // example, UTC+9 gives 540. startTime must not be null here.
        this.timezone = TimeZone.getDefault().getOffset(startTime.getTime()) / 60000;
        this.ongoing = true;
    }

    // ---- queries

    private static final String columns = "local_id, building_id, building_type_id, sleep_goal_hour, sleep_goal_minute, wake_goal_hour, wake_goal_minute, sleep_time, wake_time, timezone, is_success, revenue_ratio, is_dirty, is_ongoing, cheating, holiday_flag";

    /**
     * Opens the shared database, reads every matching row and closes both the cursor and the
     * database in finally, so a mapping error still releases them. A null orderBy or limit means
     * the default order or no limit.
     */
    private static List<Building> query(String where, String[] args, String orderBy, String limit)
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        List<Building> result = new ArrayList<>();
        // The column string is split back into an array, and its order fixes the indexes that
        // fromCursor reads.
        Cursor c = db.query(SleepDatabaseHelper.getBuildingsTableName(), columns.split(", "), where, args, null, null, orderBy, limit);
        try
        {
            while (c.moveToNext())
            {
                result.add(fromCursor(c));
            }
        }
        finally
        {
            c.close();
            SleepDatabase.closeDatabase();
        }
        return result;
    }

    private static Building fromCursor(Cursor c)
    {
        // The indexes follow the columns string: 0 is local_id, 2 is building_type_id, and so on.
        // Reordering that string without changing this method shifts every field.
        Building b = new Building(c.getInt(2));
        b.localId = c.getLong(0);
        b.buildingId = c.getInt(1);
        b.sleepGoalHour = c.getInt(3);
        b.sleepGoalMinute = c.getInt(4);
        b.wakeGoalHour = c.getInt(5);
        b.wakeGoalMinute = c.getInt(6);
        // Times are stored as epoch milliseconds, and a NULL column stays a null Date.
        b.startTime = c.isNull(7) ? null : new Date(c.getLong(7));
        b.endTime = c.isNull(8) ? null : new Date(c.getLong(8));
        b.timezone = c.getInt(9);
        // Booleans are stored as integers, so any non-zero value reads back as true.
        b.success = c.getInt(10) != 0;
        b.revenueRatio = c.getDouble(11);
        b.dirty = c.getInt(12) != 0;
        b.ongoing = c.getInt(13) != 0;
        b.cheating = c.getInt(14) != 0;
        b.holidayFlag = c.getInt(15);
        return b;
    }

    private static Building first(List<Building> list)
    {
        // An empty list gives null, which is why every single-row lookup returns null when nothing
        // matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The night in progress, or null.
     */
    public static Building loadCurrent()
    {
        // If several rows are ongoing, the one started last is returned.
        return first(query("is_ongoing = ?", new String[]{"1"}, "sleep_time DESC", "1"));
    }

    public static Building getOngoing()
    {
        return loadCurrent();
    }

    public static Building getCurrent()
    {
        return loadCurrent();
    }

    /**
     * The most recently finished building (its callers show its end, image or ruins), or null
     * before the first finished night.
     */
    public static Building getLatest()
    {
        // Rows are ordered by start time, not end time, so the latest is the finished night that
        // started last.
        return first(query("is_ongoing = ?", new String[]{"0"}, "sleep_time DESC", "1"));
    }

    /**
     * Every finished night, oldest first.
     */
    public static List<Building> loadAllBuildings()
    {
        return query("is_ongoing = ?", new String[]{"0"}, "sleep_time ASC", null);
    }

    public static List<Building> getUnsyncedBuildings()
    {
        // Ongoing rows are held back even when dirty, so a night appears here only after it has
        // ended.
        return query("is_dirty = ? AND is_ongoing = ?", new String[]{"1", "0"}, "sleep_time ASC", null);
    }

    public static Building findByBuildingId(int buildingId)
    {
        // A building id of 0 matches any row that was saved before it had a server id, and the
        // first such row is returned.
        return first(query("building_id = ?", new String[]{String.valueOf(buildingId)}, null, "1"));
    }

    /**
     * The number of finished nights.
     */
    public static int countAll()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        try
        {
            // Counts rows without loading them, and the ongoing night is left out.
            return (int) DatabaseUtils.queryNumEntries(db, SleepDatabaseHelper.getBuildingsTableName(), "is_ongoing = ?", new String[]{"0"});
        }
        finally
        {
            // Closed in finally, so a failing count still releases the database.
            SleepDatabase.closeDatabase();
        }
    }

    /**
     * Whether a kept night has ever built this type.
     */
    public static boolean hasBuilt(int buildingTypeId)
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        try
        {
            // A row counts only if it is both kept and finished; an ongoing or failed night of the
            // type does not.
            return DatabaseUtils.queryNumEntries(db, SleepDatabaseHelper.getBuildingsTableName(),
                    "building_type_id = ? AND is_success = ? AND is_ongoing = ?",
                    new String[]{String.valueOf(buildingTypeId), "1", "0"}) > 0;
        }
        finally
        {
            SleepDatabase.closeDatabase();
        }
    }

    public static int getTotalCount()
    {
        return countAll();
    }

    public static int allBuildingCount()
    {
        return countAll();
    }

    /**
     * Hours slept over all finished nights.
     */
    public static double getTotalDuration()
    {
        double hours = 0;
        for (Building b : loadAllBuildings())
        {
            // Nights missing a time, or ending no later than they started, add nothing.
            if (b.startTime != null && b.endTime != null && b.endTime.after(b.startTime))
            {
                // Milliseconds become hours: a night from 23:00 to 06:30 adds 7.5.
                hours += (b.endTime.getTime() - b.startTime.getTime()) / 3600000.0;
            }
        }
        return hours;
    }

    /**
     * Finished nights from start (inclusive) to end (exclusive), keyed by the number of days from
     * start to the night's start.
     */
    public static SparseArray<List<Building>> groupByDay(Calendar start, Calendar end)
    {
        SparseArray<List<Building>> byDay = new SparseArray<>();
        Calendar from = (Calendar) start.clone();
        // Day 0 starts at midnight of start's date in the calendar's own zone, so start's time of
        // day is dropped.
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        // The loop stops at the first midnight that is not before end. For example, start Mon
        // 15:00 and end Wed 00:00 give day 0 (Mon) and day 1 (Tue). Each day runs its own query,
        // and an empty day still gets an empty list.
        for (int day = 0; from.before(end); day++)
        {
            Calendar to = (Calendar) from.clone();
            // Adding a calendar day rather than 24 hours keeps each bucket on local midnights
            // across daylight saving changes.
            to.add(Calendar.DAY_OF_MONTH, 1);
            byDay.put(day, query("is_ongoing = ? AND sleep_time >= ? AND sleep_time < ?",
                    new String[]{"0", String.valueOf(from.getTimeInMillis()), String.valueOf(to.getTimeInMillis())},
                    "sleep_time ASC", null));
            from = to;
        }
        return byDay;
    }

    /**
     * Stores the server's buildings: a row with the same building id is replaced, others are
     * added. Stored rows are in sync with the server.
     */
    public static void saveAll(List<Building> buildings)
    {
        for (Building b : buildings)
        {
            // The lookup happens before the flags change, so a server building that is already
            // stored reuses its local id, and save updates that row instead of inserting a copy.
            Building existing = findByBuildingId(b.buildingId);
            b.dirty = false;
            // Server rows are stored as finished and clean.
            b.ongoing = false;
            if (existing != null)
            {
                b.localId = existing.localId;
            }
            b.save();
        }
        // One change event covers the whole batch, and it is sent even for an empty list.
        changes.onNext(null);
    }

    public static void deleteAll()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        try
        {
            // A null where clause deletes every row, including the ongoing night.
            db.delete(SleepDatabaseHelper.getBuildingsTableName(), null, null);
        }
        finally
        {
            SleepDatabase.closeDatabase();
        }
        // Removal subscribers are told before change subscribers.
        removals.onNext(null);
        changes.onNext(null);
    }

    public static Subscription subscribeRemoval(Action1<Void> onRemoved)
    {
        return removals.subscribe(onRemoved);
    }

    public static Subscription subscribeBuildingRemove(Action1<Void> onRemoved)
    {
        return subscribeRemoval(onRemoved);
    }

    public static Subscription observeChanges(Action1<Void> onChanged)
    {
        return changes.subscribe(onChanged);
    }

    // ---- CSV

    /**
     * Writes every finished night to a CSV file in the app's cache and returns it.
     */
    public static File createCsvFile()
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // The file name is the same each time, so each export overwrites the last one.
        File file = new File(SleepApp.Companion.getContext().getCacheDir(), "buildings.csv");
        try (FileWriter writer = new FileWriter(file))
        {
            // The header names the six columns that each line below fills in the same order.
            writer.write("building_type,sleep_goal,wake_goal,start_time,end_time,success\n");
            for (Building b : loadAllBuildings())
            {
                // Writes one line per finished night, oldest first, and leaves a missing time's
                // column empty. For example, type 12 with goals 23:00 and 7:05 begins with
                // 12,23:00,07:05.
                writer.write(String.format(Locale.US, "%d,%02d:%02d,%02d:%02d,%s,%s,%b\n",
                        b.buildingTypeId, b.sleepGoalHour, b.sleepGoalMinute, b.wakeGoalHour, b.wakeGoalMinute,
                        b.startTime == null ? "" : format.format(b.startTime),
                        b.endTime == null ? "" : format.format(b.endTime),
                        b.success));
            }
        }
        catch (IOException e)
        {
            // An I/O error is rethrown unchecked after try-with-resources has closed the writer,
            // so the caller gets no file.
            throw new RuntimeException(e);
        }
        return file;
    }

    public static File exportCsv()
    {
        return createCsvFile();
    }

    // ---- a night

    /**
     * Inserts the building, or updates its row once it has one.
     */
    public void save()
    {
        ContentValues cv = new ContentValues();
        cv.put("building_id", buildingId);
        cv.put("building_type_id", buildingTypeId);
        cv.put("sleep_goal_hour", sleepGoalHour);
        cv.put("sleep_goal_minute", sleepGoalMinute);
        cv.put("wake_goal_hour", wakeGoalHour);
        cv.put("wake_goal_minute", wakeGoalMinute);
        // Null times go in as SQL NULL, which fromCursor reads back as null.
        cv.put("sleep_time", startTime == null ? null : startTime.getTime());
        cv.put("wake_time", endTime == null ? null : endTime.getTime());
        cv.put("timezone", timezone);
        // SQLite keeps booleans as 1 or 0, which matches the != 0 reads in fromCursor.
        cv.put("is_success", success);
        cv.put("revenue_ratio", revenueRatio);
        cv.put("is_dirty", dirty);
        cv.put("is_ongoing", ongoing);
        cv.put("cheating", cheating);
        cv.put("holiday_flag", holidayFlag);
        SQLiteDatabase db = SleepDatabase.openDatabase();
        try
        {
            // A row that has already been inserted is updated by local id. Otherwise the new row
            // id from insert is kept, so a second save updates the row instead of inserting it
            // again.
            if (localId > 0)
            {
                db.update(SleepDatabaseHelper.getBuildingsTableName(), cv, "local_id = ?", new String[]{String.valueOf(localId)});
            }
            else
            {
                // insert returns -1 on failure; localId then stays non-positive, and the next save
                // tries to insert again.
                localId = db.insert(SleepDatabaseHelper.getBuildingsTableName(), null, cv);
            }
        }
        finally
        {
            SleepDatabase.closeDatabase();
        }
    }

    /**
     * The night was kept: it ends at endTime, succeeds and waits to be synced.
     */
    public void finish(Date endTime)
    {
        // Sets the end and success to true whatever the earlier result was, then writes the whole
        // row.
        this.endTime = endTime;
        this.success = true;
        this.ongoing = false;
        this.dirty = true;
        // The row is saved before the change event, so subscribers that query the table see the
        // finished night.
        save();
        changes.onNext(null);
    }

    /**
     * The night was broken: it is stored as failed and no longer ongoing.
     */
    public void markFailed()
    {
        this.success = false;
        this.ongoing = false;
        this.dirty = true;
        save();
        changes.onNext(null);
    }

    /**
     * The result of the shake screen: kept or not, and the share of the revenue earned.
     */
    public void setResult(boolean success, float revenueRatio)
    {
        // The float ratio is widened to the double field; for example, 0.8f is stored as about
        // 0.800000011. ongoing is left as it is.
        this.success = success;
        this.revenueRatio = revenueRatio;
        this.dirty = true;
        save();
        changes.onNext(null);
    }

    public void setSuccess(boolean success)
    {
        this.success = success;
        // This also ends the night, but no change event follows.
        this.ongoing = false;
        save();
    }

    public void setEndTime(Date endTime)
    {
        // Writes the row right away, with no event.
        this.endTime = endTime;
        save();
    }

    public void setBuildingTypeId(int buildingTypeId)
    {
        this.buildingTypeId = buildingTypeId;
        save();
    }

    /**
     * Reads the stored row again.
     */
    public void reload()
    {
        // The row is looked up by local id; when none matches, the fields stay as they are.
        Building stored = first(query("local_id = ?", new String[]{String.valueOf(localId)}, null, "1"));
        if (stored != null)
        {
            updateFields(stored);
        }
    }

    public void delete()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        try
        {
            // Only the row with this local id is removed, and both events are sent whether or not
            // a row existed.
            db.delete(SleepDatabaseHelper.getBuildingsTableName(), "local_id = ?", new String[]{String.valueOf(localId)});
        }
        finally
        {
            SleepDatabase.closeDatabase();
        }
        removals.onNext(null);
        changes.onNext(null);
    }

    public void updateBuildingId(int buildingId, boolean dirty)
    {
        // Stores the server's id and the given sync flag in a single save.
        this.buildingId = buildingId;
        this.dirty = dirty;
        save();
    }

    /**
     * Takes the server's copy of this building; the row is then in sync.
     */
    public void updateFrom(Building other)
    {
        updateFields(other);
        // The row is clean after the copy, even though updateFields took the other object's dirty
        // flag.
        this.dirty = false;
        save();
    }

    private void updateFields(Building o)
    {
        // Copies every stored field except localId, so this object keeps pointing at its own row.
        buildingId = o.buildingId;
        buildingTypeId = o.buildingTypeId;
        sleepGoalHour = o.sleepGoalHour;
        sleepGoalMinute = o.sleepGoalMinute;
        wakeGoalHour = o.wakeGoalHour;
        wakeGoalMinute = o.wakeGoalMinute;
        startTime = o.startTime;
        endTime = o.endTime;
        timezone = o.timezone;
        success = o.success;
        revenueRatio = o.revenueRatio;
        cheating = o.cheating;
        holidayFlag = o.holidayFlag;
        dirty = o.dirty;
        ongoing = o.ongoing;
    }

    /**
     * The goal at hour:minute on or after the night's start.
     */
    private Date goalAfterStart(int hour, int minute)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (cal.getTime().before(startTime))
        {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTime();
    }

    /**
     * The bedtime goal of the night: the one nearest the start, which may lie shortly before it.
     */
    public Date getBedtimeGoal()
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        cal.set(Calendar.HOUR_OF_DAY, sleepGoalHour);
        cal.set(Calendar.MINUTE, sleepGoalMinute);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Moves the goal to the day nearest the start. For example, a start at 00:30 with a goal
        // of 23:00 gives a difference of +22.5 h, so the goal goes back to 23:00 of the evening
        // before, 1.5 h before the start.
        long diff = cal.getTimeInMillis() - startTime.getTime();
        if (diff > 12 * 3600000L)
        {
            cal.add(Calendar.DAY_OF_MONTH, -1);
        }
        else if (diff < -12 * 3600000L)
        {
            // For example, a start at 23:30 with a goal of 00:15 gives -23.25 h, so the goal moves
            // to 00:15 of the next day.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTime();
    }

    /**
     * The wake goal: the first wake time after the bedtime goal.
     */
    public Date getWakeGoal()
    {
        Date bedtime = getBedtimeGoal();
        Calendar cal = Calendar.getInstance();
        cal.setTime(bedtime);
        cal.set(Calendar.HOUR_OF_DAY, wakeGoalHour);
        cal.set(Calendar.MINUTE, wakeGoalMinute);
        // A wake time equal to the bedtime also moves a day ahead. For example, a bedtime of 23:00
        // with a wake goal of 07:00 gives 07:00 the next day, while a bedtime of 01:00 gives 07:00
        // the same day.
        if (!cal.getTime().after(bedtime))
        {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal.getTime();
    }

    public Date getBedTime()
    {
        return getBedtimeGoal();
    }

    public Date getWakeTime()
    {
        return getWakeGoal();
    }

    /**
     * The catalogue type of this building; null for a type the catalogue does not know.
     */
    public BuildingType getParent()
    {
        // The type is looked up by the stored id on each call, and nothing is cached.
        return BuildingTypes.getByGid(buildingTypeId);
    }

    @Override
    public Pattern getType()
    {
        BuildingType type = getParent();
        // An unknown type gives null here rather than an exception.
        return type == null ? null : type.getPattern();
    }

    public boolean isUnlocked()
    {
        // Runs a database count on every call.
        return hasBuilt(buildingTypeId);
    }

    public String getImagePath()
    {
        BuildingType type = getParent();
        return type == null ? null : type.getImageUrl();
    }

    public int getBuildingId()
    {
        return buildingId;
    }

    public int getBuildingTypeId()
    {
        return buildingTypeId;
    }

    public int getGid()
    {
        return buildingTypeId;
    }

    public Date getStartTime()
    {
        return startTime;
    }

    public Date getEndTime()
    {
        return endTime;
    }

    public boolean isSuccess()
    {
        return success;
    }

    public boolean isOngoing()
    {
        return ongoing;
    }

    public int getHolidayFlag()
    {
        return holidayFlag;
    }

    @Override
    public String toString()
    {
        return String.format(Locale.US, "Building{local=%d, id=%d, type=%d, goal=%02d:%02d-%02d:%02d, start=%s, end=%s, success=%b, ongoing=%b}",
                localId, buildingId, buildingTypeId, sleepGoalHour, sleepGoalMinute, wakeGoalHour, wakeGoalMinute, startTime, endTime, success, ongoing);
    }

    // ---- Parcelable

    protected Building(Parcel in)
    {
        // Fields are read in the exact order that writeToParcel writes them, so any change must be
        // made in both places.
        localId = in.readLong();
        buildingId = in.readInt();
        buildingTypeId = in.readInt();
        sleepGoalHour = in.readInt();
        sleepGoalMinute = in.readInt();
        wakeGoalHour = in.readInt();
        wakeGoalMinute = in.readInt();
        long start = in.readLong();
        // A null time arrives as -1, and any negative value reads back as null.
        startTime = start < 0 ? null : new Date(start);
        long end = in.readLong();
        endTime = end < 0 ? null : new Date(end);
        timezone = in.readInt();
        success = in.readByte() != 0;
        revenueRatio = in.readDouble();
        cheating = in.readByte() != 0;
        holidayFlag = in.readInt();
        dirty = in.readByte() != 0;
        ongoing = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // localId, dirty and ongoing are transient for Gson, but they still travel in the parcel,
        // so a passed copy keeps its row and its state.
        dest.writeLong(localId);
        dest.writeInt(buildingId);
        dest.writeInt(buildingTypeId);
        dest.writeInt(sleepGoalHour);
        dest.writeInt(sleepGoalMinute);
        dest.writeInt(wakeGoalHour);
        dest.writeInt(wakeGoalMinute);
        // A null time is written as -1.
        dest.writeLong(startTime == null ? -1 : startTime.getTime());
        dest.writeLong(endTime == null ? -1 : endTime.getTime());
        dest.writeInt(timezone);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeDouble(revenueRatio);
        dest.writeByte((byte) (cheating ? 1 : 0));
        dest.writeInt(holidayFlag);
        dest.writeByte((byte) (dirty ? 1 : 0));
        dest.writeByte((byte) (ongoing ? 1 : 0));
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Parcelable requires this field, and it rebuilds each Building through the protected Parcel
     * constructor.
     */
    public static final Creator<Building> CREATOR = new Creator<Building>()
    {
        @Override
        public Building createFromParcel(Parcel in)
        {
            return new Building(in);
        }

        @Override
        public Building[] newArray(int size)
        {
            return new Building[size];
        }
    };
}
