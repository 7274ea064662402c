/*
 * Holds one wonder record, filled either by Gson through the SerializedName fields or from a row
 * of the local wonders table, and moves such records between memory and SQLite. queryAll and
 * remainingCounts read every row in completed_at order through the Cursor constructor, while
 * upsertAll writes a batch back, updating rows matched by wonder_id and inserting the rest. Each
 * static method opens the database through SleepDatabase and closes it before returning. Dates are
 * stored as epoch milliseconds; goal and progress are never stored and read back as 0.
 */
package fensalix.sleep.models.town.wonder;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.SparseIntArray;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import fensalix.sleep.database.SleepDatabase;
import fensalix.sleep.database.SleepDatabaseHelper;

public class Wonder {
  @SerializedName("id")
  private int wonderId;
  @SerializedName("circle_id")
  private int circleId;
  @SerializedName("wonder_type_gid")
  private int typeGid;
  @SerializedName("created_at")
  private Date createdAt;
  @SerializedName("completed_at")
  private Date completedAt;
  @SerializedName("goal")
  private int goal;
  @SerializedName("progress")
  private int progress;
  @SerializedName("circle_title")
  private String circleTitle;
  @SerializedName("sleep_goal_hour")
  private int sleepGoalHour;
  @SerializedName("sleep_goal_minute")
  private int sleepGoalMinute;
  /**
   * Stored and copied, but neither Calendar getter applies it.
   */
  @SerializedName("sleep_goal_timezone")
  private int sleepGoalTimezone;
  @SerializedName("wake_goal_hour")
  private int wakeGoalHour;
  @SerializedName("wake_goal_minute")
  private int wakeGoalMinute;
  @SerializedName("wake_goal_timezone")
  private int wakeGoalTimezone;

  /**
   * Gson builds instances through this no-argument constructor and then sets the fields directly.
   */
  public Wonder() {}

  /**
   * Returns one Wonder per row, earliest completed_at first; an empty table gives an empty list,
   * not null.
   */
  public static List<Wonder> queryAll() {
    SQLiteDatabase database = SleepDatabase.openDatabase();

    List<Wonder> wonders = new ArrayList<>();
    Cursor cursor = database.rawQuery(
        "SELECT * FROM " + SleepDatabaseHelper.getWondersTableName()
            + " ORDER BY completed_at ASC", null);

    while (cursor.moveToNext()) {
      Wonder wonder = new Wonder(cursor);
      wonders.add(wonder);
    }

    cursor.close();
    SleepDatabase.closeDatabase();
    return wonders;
  }

  /**
   * Returns, per type gid, how many owned wonders remain after taking away the counts in
   * buyingWonders. Example: rows with gids 3, 3 and 5 give {3:2, 5:1}; buying {3:1, 7:1} leaves
   * {3:1, 5:1}, because 7 falls to -1 and its absent key is deleted. Any type at zero or below has
   * no entry, so read results with get(gid, 0).
   */
  public static SparseIntArray remainingCounts(SparseIntArray buyingWonders) {
    SQLiteDatabase database = SleepDatabase.openDatabase();

    // Fill the remainingWonders with all owned wonders.
    SparseIntArray remainingWonders = new SparseIntArray();
    Cursor cursor = database.rawQuery(
        "SELECT * FROM " + SleepDatabaseHelper.getWondersTableName()
            + " ORDER BY completed_at ASC", null);
    while(cursor.moveToNext()) {
      Wonder wonder = new Wonder(cursor);
      int previous = remainingWonders.get(wonder.getTypeGid(), 0);
      remainingWonders.put(wonder.getTypeGid(), previous + 1);
    }

    // Subtract requesting wonders from the remainingWonders.
    for (int i = 0; i < buyingWonders.size(); ++i) {
      int gid = buyingWonders.keyAt(i);
      int remaining = remainingWonders.get(gid, 0) - buyingWonders.valueAt(i);
      if (remaining > 0) {
        remainingWonders.put(gid, remaining);
      } else {
        remainingWonders.delete(gid);
      }
    }

    cursor.close();
    SleepDatabase.closeDatabase();
    return remainingWonders;
  }

  /**
   * Writes each wonder by trying an UPDATE on wonder_id and inserting only when no row matched,
   * all in one non-exclusive transaction. The UPDATE leaves circle_id, wonder_type_gid and
   * created_at as first inserted. If anything in the loop throws, the exception is printed,
   * setTransactionSuccessful is skipped and endTransaction rolls the whole batch back, so either
   * every wonder is written or none.
   */
  public static void upsertAll(List<Wonder> wonders) {
    SQLiteDatabase database = SleepDatabase.openDatabase();
    String insert_sql = "INSERT INTO " + SleepDatabaseHelper.getWondersTableName() +
        " (wonder_id, circle_id, wonder_type_gid, circle_title, sleep_goal_hour, sleep_goal_minute, sleep_goal_timezone, wake_goal_hour, wake_goal_minute, wake_goal_timezone, created_at, completed_at)" +
        " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    String update_sql = "UPDATE " + SleepDatabaseHelper.getWondersTableName() +
        " SET completed_at = ?, circle_title = ?, sleep_goal_hour = ?, sleep_goal_minute = ?, sleep_goal_timezone = ?, wake_goal_hour = ?, wake_goal_minute = ?, wake_goal_timezone = ?" +
        " WHERE wonder_id = ?";
    // Compiled once and rebound for every wonder; clearBindings first drops the previous wonder's
    // values.
    SQLiteStatement insertStatement = database.compileStatement(insert_sql);
    SQLiteStatement updateStatement = database.compileStatement(update_sql);
    try {
      database.beginTransactionNonExclusive();
      for (Wonder wonder : wonders) {
        updateStatement.clearBindings();
        updateStatement.bindLong(1, wonder.completedAt.getTime());
        updateStatement.bindString(2, wonder.circleTitle);
        updateStatement.bindLong(3, wonder.sleepGoalHour);
        updateStatement.bindLong(4, wonder.sleepGoalMinute);
        updateStatement.bindLong(5, wonder.sleepGoalTimezone);
        updateStatement.bindLong(6, wonder.wakeGoalHour);
        updateStatement.bindLong(7, wonder.wakeGoalMinute);
        updateStatement.bindLong(8, wonder.wakeGoalTimezone);
        updateStatement.bindLong(9, wonder.wonderId);
        long updatedRows = updateStatement.executeUpdateDelete();

        // No matching row means the wonder is new locally, so the full row is inserted, including
        // the columns the UPDATE never sets.
        if (updatedRows <= 0) {
          insertStatement.clearBindings();
          insertStatement.bindLong(1, wonder.wonderId);
          insertStatement.bindLong(2, wonder.circleId);
          insertStatement.bindLong(3, wonder.typeGid);
          insertStatement.bindString(4, wonder.circleTitle);
          insertStatement.bindLong(5, wonder.sleepGoalHour);
          insertStatement.bindLong(6, wonder.sleepGoalMinute);
          insertStatement.bindLong(7, wonder.sleepGoalTimezone);
          insertStatement.bindLong(8, wonder.wakeGoalHour);
          insertStatement.bindLong(9, wonder.wakeGoalMinute);
          insertStatement.bindLong(10, wonder.wakeGoalTimezone);
          insertStatement.bindLong(11, wonder.createdAt.getTime());
          insertStatement.bindLong(12, wonder.completedAt.getTime());
          insertStatement.executeInsert();
        }
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Commits only if setTransactionSuccessful was reached, then releases both compiled
      // statements before the database is closed.
      database.endTransaction();
      insertStatement.close();
      updateStatement.close();
    }
    SleepDatabase.closeDatabase();
  }

  /**
   * Returns the current moment with only hour and minute replaced, keeping today's date, the
   * current seconds and milliseconds and the device time zone. Example: called at 14:37:22 with a
   * 23:30 goal, it gives today at 23:30:22.
   */
  public Calendar getSleepGoalCalendar() {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, sleepGoalHour);
    calendar.set(Calendar.MINUTE, sleepGoalMinute);
    return calendar;
  }

  /**
   * Built like getSleepGoalCalendar; a 6:45 goal read at 22:10:05 gives today at 06:45:05, not
   * tomorrow.
   */
  public Calendar getWakeGoalCalendar() {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, wakeGoalHour);
    calendar.set(Calendar.MINUTE, wakeGoalMinute);
    return calendar;
  }

  /**
   * Overwrites every field, goal and progress included; the two Date objects are shared with the
   * source rather than copied.
   */
  public void copyFrom(Wonder wonder) {
    this.wonderId = wonder.getWonderId();
    this.circleId = wonder.getCircleId();
    this.typeGid = wonder.getTypeGid();
    this.createdAt = wonder.getCreatedAt();
    this.completedAt = wonder.getCompletedAt();
    this.goal = wonder.getGoal();
    this.progress = wonder.getProgress();
    this.circleTitle = wonder.getCircleTitle();
    this.sleepGoalHour = wonder.getSleepGoalHour();
    this.sleepGoalMinute = wonder.getSleepGoalMinute();
    this.sleepGoalTimezone = wonder.getSleepGoalTimezone();
    this.wakeGoalHour = wonder.getWakeGoalHour();
    this.wakeGoalMinute = wonder.getWakeGoalMinute();
    this.wakeGoalTimezone = wonder.getWakeGoalTimezone();
  }

  /**
   * Sets only typeGid; ids and goals stay 0 and the dates and circleTitle stay null.
   */
  public Wonder(int gid) {
    this.typeGid = gid;
  }

  /**
   * Reads the current row by column name, so the query must select every column named here; goal
   * and progress have no column and are zeroed.
   */
  public Wonder(Cursor c) {
    wonderId = c.getInt(c.getColumnIndex("wonder_id"));
    circleId = c.getInt(c.getColumnIndex("circle_id"));
    typeGid = c.getInt(c.getColumnIndex("wonder_type_gid"));
    createdAt = new Date(c.getLong(c.getColumnIndex("created_at")));
    completedAt = new Date(c.getLong(c.getColumnIndex("completed_at")));
    goal = 0;
    progress = 0;
    circleTitle = c.getString(c.getColumnIndex("circle_title"));
    sleepGoalHour = c.getInt(c.getColumnIndex("sleep_goal_hour"));
    sleepGoalMinute = c.getInt(c.getColumnIndex("sleep_goal_minute"));
    sleepGoalTimezone = c.getInt(c.getColumnIndex("sleep_goal_timezone"));
    wakeGoalHour = c.getInt(c.getColumnIndex("wake_goal_hour"));
    wakeGoalMinute = c.getInt(c.getColumnIndex("wake_goal_minute"));
    wakeGoalTimezone = c.getInt(c.getColumnIndex("wake_goal_timezone"));
  }

  public int getCircleId() {
    return circleId;
  }

  public String getCircleTitle() {
    return circleTitle;
  }

  public Date getCompletedAt() {
    return completedAt;
  }

  public Date getCreatedAt() {
    return createdAt;
  }

  public int getGoal() {
    return goal;
  }

  public int getWonderId() {
    return wonderId;
  }

  public int getProgress() {
    return progress;
  }

  public int getSleepGoalHour() {
    return sleepGoalHour;
  }

  public int getSleepGoalMinute() {
    return sleepGoalMinute;
  }

  public int getSleepGoalTimezone() {
    return sleepGoalTimezone;
  }

  public int getWakeGoalHour() {
    return wakeGoalHour;
  }

  public int getWakeGoalMinute() {
    return wakeGoalMinute;
  }

  public int getWakeGoalTimezone() {
    return wakeGoalTimezone;
  }

  public int getTypeGid() {
    return typeGid;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  @Override
  public String toString() {
    return "Wonder[" + this.wonderId + "]=> circleId:" + this.circleId + ", gid:" + this.typeGid + ", completedAt:" + this.completedAt;
  }
}
