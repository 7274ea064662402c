/*
 * Town data travels two ways: Gson fills instances from server JSON by the serialized keys, and
 * the static finders and the Cursor constructor rebuild them from the local towns table. Every
 * database method pairs SleepDatabase.openDatabase with closeDatabase around a single statement.
 * Delete, update and both thumbnail writers match rows on town_id, so townId must hold the right
 * value before they are called. Locally the table keeps only town_id, name, road type, update time
 * and the two thumbnail columns; blocks, deleted and lastEditStartedAt exist only on objects built
 * from JSON.
 */
package fensalix.sleep.models.town;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fensalix.sleep.database.SleepDatabase;
import fensalix.sleep.database.SleepDatabaseHelper;
import fensalix.sleep.models.town.block.TownBlock;

public class Town
{
    @SerializedName("id") private int townId;
    /**
     * Row id in the local table. It is transient, so Gson neither reads nor writes it, and it
     * becomes -1 after an insert that fails.
     */
    private transient int localId;

    @SerializedName("title") private String title;
    @SerializedName("road_type_gid") private int roadTypeGid;
    @SerializedName("deleted") private boolean deleted;
    @SerializedName("updated_at") private Date updatedAt;

    @SerializedName("blocks") List<TownBlock> blocks;

    @SerializedName("last_edit_started_at") private Date lastEditStartedAt;


    /**
     * Thumbnail state is transient, so it never comes from JSON. It is known only after reading a
     * row or calling one of the thumbnail writers.
     */
    private transient boolean thumbnailExpired;
    private transient String thumbnailImageUrl;

    /**
     * Builds a town with no server id yet: townId stays 0, and updatedAt is the moment of
     * construction.
     */
    public Town(String title, int roadTypeGid)
    {
        this.title = title;
        this.roadTypeGid = roadTypeGid;
        this.updatedAt = new Date();
    }

    /**
     * Returns the first row whose town_id matches, or null when no row does.
     */
    public static Town findByTownId(int townId)
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();

        String statement = "SELECT * FROM " +
                SleepDatabaseHelper.getTownsTableName() +
                " WHERE town_id = ?";
        Cursor cursor = db.rawQuery(statement, new String[] { String.valueOf(townId) });
        Town town = null;
        if(cursor.moveToNext())
        {
            town = new Town(cursor);
        }
        cursor.close();
        SleepDatabase.closeDatabase();
        return town;
    }

    /**
     * Returns every stored town sorted by town_id, or an empty list when the table is empty.
     */
    public static List<Town> findAll()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();

        List<Town> towns = new ArrayList<>();
        String statement = "SELECT * FROM " +
                SleepDatabaseHelper.getTownsTableName() +
                " ORDER BY town_id ASC";
        Cursor cursor = db.rawQuery(statement, null);
        while (cursor.moveToNext())
        {
            towns.add(new Town(cursor));
        }
        cursor.close();
        SleepDatabase.closeDatabase();
        return towns;
    }

    public static void deleteAll()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        db.delete(SleepDatabaseHelper.getTownsTableName(), null, null);
        SleepDatabase.closeDatabase();
    }

    public void insert()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("town_id", townId);
        values.put("name", title);
        values.put("road_type_id", roadTypeGid);
        // A missing timestamp is stored as 0, which the Cursor constructor reads back as the epoch
        // rather than as null.
        values.put("updated_at", (updatedAt == null) ? 0 : updatedAt.getTime());
        // SQLiteDatabase.insert returns the new row id as a long, or -1 on failure, and the cast
        // narrows it to int.
        this.localId = (int) db.insert(
                SleepDatabaseHelper.getTownsTableName(),
                null,
                values);
        SleepDatabase.closeDatabase();
    }

    public void delete()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        db.delete(SleepDatabaseHelper.getTownsTableName(), "town_id = ?",
                new String[] { String.valueOf(townId) });
        SleepDatabase.closeDatabase();
    }

    /**
     * Rewrites name, road type and timestamp for rows carrying this townId and returns how many
     * rows changed, 0 when none matches. The thumbnail columns are left untouched.
     */
    public int update()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("name", title);
        values.put("road_type_id", roadTypeGid);
        values.put("updated_at", (updatedAt == null) ? 0 : updatedAt.getTime());
        int count = db.update(SleepDatabaseHelper.getTownsTableName(), values,"town_id = ?",
                new String[] { String.valueOf(townId) });
        SleepDatabase.closeDatabase();
        return count;
    }

    /**
     * Marks the thumbnail fresh both in memory and in the row, and stores the given URL in the
     * same update.
     */
    public void updateThumbnailUrl(String thumbnailImageUrl)
    {
        this.thumbnailExpired = false;
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("thumbnail_expired", thumbnailExpired);
        values.put("thumbnail_image_url", thumbnailImageUrl);
        db.update(SleepDatabaseHelper.getTownsTableName(), values,"town_id = ?",
                new String[] { String.valueOf(townId) });
        SleepDatabase.closeDatabase();
    }

    /**
     * Writes only the flag column. The boolean is stored as 1 or 0, which matches the == 1 test in
     * the Cursor constructor.
     */
    public void setThumbnailExpired(boolean thumbnailExpired)
    {
        this.thumbnailExpired = thumbnailExpired;
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("thumbnail_expired", this.thumbnailExpired);
        db.update(SleepDatabaseHelper.getTownsTableName(), values,"town_id = ?",
                new String[] { String.valueOf(townId) });
        SleepDatabase.closeDatabase();
    }

    /**
     * Expects a cursor positioned on a towns-table row that contains every column named here, as
     * the finders' SELECT * gives.
     */
    public Town(Cursor cursor)
    {
        this.localId = cursor.getInt(cursor.getColumnIndex("local_id"));
        this.townId = cursor.getInt(cursor.getColumnIndex("town_id"));
        this.title = cursor.getString(cursor.getColumnIndex("name"));
        this.roadTypeGid = cursor.getInt(cursor.getColumnIndex("road_type_id"));
        // deleted has no column, so loaded towns are always not deleted; blocks and
        // lastEditStartedAt stay null.
        this.deleted = false;
        this.updatedAt = new Date(cursor.getLong(cursor.getColumnIndex("updated_at")));
        this.thumbnailExpired = cursor.getInt(cursor.getColumnIndex("thumbnail_expired")) == 1;
        this.thumbnailImageUrl = cursor.getString(cursor.getColumnIndex("thumbnail_image_url"));
    }

    public List<TownBlock> getBlocks()
    {
        return blocks;
    }

    public Date getLastEditStartedAt() {
        return lastEditStartedAt;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public int getTownId() {
        return townId;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isThumbnailExpired() {
        return thumbnailExpired;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public void setTownId(int townId) {
        this.townId = townId;
    }

    @Override
    public String toString() {
        return "Town [" + townId + "]=> " +
                "localId:" + localId + ", " +
                "name:" + title + ", " +
                "road_type_id:" + roadTypeGid + ", " +
                "thumbnail_url:" + thumbnailImageUrl + ", " +
                "isExpired:" + thumbnailExpired;
    }
}
