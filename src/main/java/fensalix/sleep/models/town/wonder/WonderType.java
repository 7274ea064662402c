/*
 * Describes how one wonder type is drawn, mapped from JSON by Gson and stored in the wonder types
 * table under type_id. getImageUri derives a per-phase image from the base image and
 * getNameResourceId finds the type's name string; saveNew and update write the row, each opening
 * and closing the database through SleepDatabase.
 */
package fensalix.sleep.models.town.wonder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.facebook.common.util.UriUtil;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import fensalix.sleep.database.SleepDatabase;
import fensalix.sleep.database.SleepDatabaseHelper;

public class WonderType {
  @SerializedName("gid")
  private int gid;
  @SerializedName("base_image_url")
  private String baseImageUrl;
  @SerializedName("pattern_x")
  private int patternX;
  @SerializedName("pattern_y")
  private int patternY;
  @SerializedName("phases")
  private int phases;
  /**
   * Marked transient, so Gson skips it; it reaches this object only from the database or
   * setImageTimestamp.
   */
  private transient long imageTimestamp;

  /**
   * Starts with a 2 by 2 pattern and timestamp 0 but a null baseImageUrl, so getImageUri fails
   * until setBaseImageUrl is called.
   */
  public WonderType(int gid) {
    this.gid = gid;
    this.patternX = 2;
    this.patternY = 2;
    this.imageTimestamp = 0;
  }

  public Uri getImageUri(Context context, int phase) {
    if (baseImageUrl.startsWith("file")) { // from local
      int index = baseImageUrl.lastIndexOf(".png");
      return Uri.parse(baseImageUrl.substring(0, index) + "-" + phase + baseImageUrl.substring(index));
    } else
      return UriUtil.getUriForResourceId(context.getResources().getIdentifier(baseImageUrl + "_" + phase, "drawable", context.getPackageName()));
  }

  /**
   * Inserts without image_timestamp and without checking whether the type_id already has a row.
   */
  public void saveNew() {
    SQLiteDatabase database = SleepDatabase.openDatabase();
    ContentValues cv = new ContentValues();

    cv.put("type_id", gid);
    cv.put("pattern_x", patternX);
    cv.put("pattern_y", patternY);
    cv.put("base_image_url", baseImageUrl);
    cv.put("phases", phases);

    database.insert(SleepDatabaseHelper.getWonderTypesTableName(), null, cv);

    SleepDatabase.closeDatabase();
  }

  /**
   * Returns the number of rows changed, 0 when no row has this type_id yet; unlike saveNew it also
   * writes image_timestamp.
   */
  public int update() {
    int rowsAffected;
    SQLiteDatabase database = SleepDatabase.openDatabase();
    ContentValues cv = new ContentValues();

    cv.put("pattern_x", patternX);
    cv.put("pattern_y", patternY);
    cv.put("base_image_url", baseImageUrl);
    cv.put("image_timestamp", imageTimestamp);
    cv.put("phases", phases);


    rowsAffected = database.update(SleepDatabaseHelper.getWonderTypesTableName(), cv, "type_id = ?", new String[]{String.valueOf(gid)});

    SleepDatabase.closeDatabase();

    return rowsAffected;
  }

  public WonderType(Cursor cursor) {
    gid = cursor.getInt(cursor.getColumnIndex("type_id"));
    patternX = cursor.getInt(cursor.getColumnIndex("pattern_x"));
    patternY = cursor.getInt(cursor.getColumnIndex("pattern_y"));
    phases = cursor.getInt(cursor.getColumnIndex("phases"));
    baseImageUrl = cursor.getString(cursor.getColumnIndex("base_image_url"));
    imageTimestamp = cursor.getLong(cursor.getColumnIndex("image_timestamp"));
  }

  public String getBaseImageUrl() {
    return baseImageUrl;
  }

  public int getPatternX() {
    return patternX;
  }

  public int getPatternY() {
    return patternY;
  }

  public int getPhases() {
    return phases;
  }

  public int getGid() {
    return gid;
  }

  /**
   * Looks up the string wonder_name_ plus the gid, for example wonder_name_7 for gid 7; 0 means no
   * such string exists.
   */
  public int getNameResourceId(Context context) {
    return context.getResources().getIdentifier(String.format(Locale.getDefault(), "wonder_name_%d", getGid()), "string", context.getPackageName());
  }

  public void setBaseImageUrl(String baseImageUrl) {
    this.baseImageUrl = baseImageUrl;
  }

  public void setImageTimestamp(long imageTimestamp) {
    this.imageTimestamp = imageTimestamp;
  }

  public void setPatternX(int patternX) {
    this.patternX = patternX;
  }

  public void setPatternY(int patternY) {
    this.patternY = patternY;
  }

  @Override
  public String toString() {
    return "WonderType[" + this.gid + "]=> patternX:" + this.patternX + ", patternY:" + this.patternY + ", phases:" + this.phases + ", baseImageUrl:" + this.baseImageUrl + ", ts: " + this.imageTimestamp;
  }
}
