/*
 * A town held both as a server record through its Gson fields and as a local SQLite row. The
 * transient localId and thumbnail state exist only locally, and localId comes from the row id on
 * insert. Apart from removeFromDBByLocalId, the keyed writes and the lookup match on the server
 * townId. Every database method opens and closes the database around its statement.
 */
package fensalix.sleep.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import fensalix.sleep.tools.database.SleepDatabase;
import fensalix.sleep.tools.database.SleepDatabaseHelper;

public class Town {
	// local db use only
	private transient int localId;

	@SerializedName("id")
	private int townId;    // server id

	@SerializedName("title")
	private String name;

	@SerializedName("road_type_gid")
	private int roadTypeId;

	@SerializedName("updated_at")
	private Date updatedAt;

	/**
	 * Transient, so Gson skips them; they are filled only from the local row.
	 */
	private transient String thumbnailImageUrl;
	private transient boolean thumbnailExpired;

	@SerializedName("last_edit_started_at")
	private Date lastEditStartedAt;

	@SerializedName("deleted")
	private boolean deleted;

	@SerializedName("blocks")
	List<TownBlock> blocks;

	/**
	 * townId and localId stay 0 until set or inserted; updatedAt starts at the current time.
	 */
	public Town(String name, int roadTypeId) {
		this.name = name;
		this.roadTypeId = roadTypeId;
		this.updatedAt = new Date();
	}

	public Town(Cursor cursor) {
		localId = cursor.getInt(cursor.getColumnIndex("local_id"));
		townId = cursor.getInt(cursor.getColumnIndex("town_id"));
		name = cursor.getString(cursor.getColumnIndex("name"));
		roadTypeId = cursor.getInt(cursor.getColumnIndex("road_type_id"));
		// deleted is not stored locally, so loaded towns are never marked deleted;
		// lastEditStartedAt and blocks stay null.
		deleted = false;
		// updated_at holds epoch milliseconds, and 0 is written for a null date.
		updatedAt = new Date(cursor.getLong(cursor.getColumnIndex("updated_at")));
		// The expired flag is stored as an integer; only 1 reads as true.
		thumbnailExpired = cursor.getInt(cursor.getColumnIndex("thumbnail_expired")) == 1 ? true : false;
		thumbnailImageUrl = cursor.getString(cursor.getColumnIndex("thumbnail_image_url"));
	}

	/*
	 * CRUD operations with local db
	 */
	public void insertToDB() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		ContentValues vals = new ContentValues();
		vals.put("town_id", townId);
		vals.put("name", name);
		vals.put("road_type_id", roadTypeId);
		vals.put("updated_at", updatedAt == null ? 0 : updatedAt.getTime());
		// insert returns the new row id, which is kept as localId; the thumbnail columns are not
		// written here.
		localId = (int) db.insert(SleepDatabaseHelper.getTownTableName(),
				null,
				vals);
		SleepDatabase.closeDatabase();
	}

	public void removeFromDBByTownId() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		// Deletes every local row carrying this server id.
		db.delete(SleepDatabaseHelper.getTownTableName(),
				"town_id = ?",
				new String[] {String.valueOf(townId)});
		SleepDatabase.closeDatabase();
	}

	public void removeFromDBByLocalId() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		db.delete(SleepDatabaseHelper.getTownTableName(),
				"local_id = ?",
				new String[] {String.valueOf(localId)});
		SleepDatabase.closeDatabase();
	}

	public void updateThumbnail(String url) {
		thumbnailExpired = false;
		SQLiteDatabase db = SleepDatabase.openDatabase();
		ContentValues val = new ContentValues();
		// The URL is written only to the database; thumbnailImageUrl in memory keeps its old value
		// until the town is loaded again.
		val.put("thumbnail_expired", thumbnailExpired);
		val.put("thumbnail_image_url", url);
		db.update(SleepDatabaseHelper.getTownTableName(),
				val,
				"town_id = ?",
				new String[] {String.valueOf(townId)});
		SleepDatabase.closeDatabase();
	}

	public void updateThumbnailExpired(boolean expired) {
		// Sets the flag in memory and in the row, without touching the stored URL.
		thumbnailExpired = expired;
		SQLiteDatabase db = SleepDatabase.openDatabase();
		ContentValues val = new ContentValues();
		val.put("thumbnail_expired", thumbnailExpired);
		db.update(SleepDatabaseHelper.getTownTableName(),
				val,
				"town_id = ?",
				new String[] {String.valueOf(townId)});
		SleepDatabase.closeDatabase();
	}

	public int updateFromServer() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		ContentValues vals = new ContentValues();
		vals.put("name", name);
		vals.put("road_type_id", roadTypeId);
		vals.put("updated_at", updatedAt == null ? 0 : updatedAt.getTime());
		// Refreshes the name, road type and date for the row with this server id, leaving the
		// thumbnail columns alone; 0 means no local row matched.
		int affectCount = db.update(
				SleepDatabaseHelper.getTownTableName(),
				vals,
				"town_id = ?",
				new String[] {String.valueOf(townId)}
		);
		SleepDatabase.closeDatabase();
		return affectCount;
	}

	public static List<Town> getAllTowns() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		List<Town> towns = new ArrayList<>();
		String sql =
				"SELECT * FROM " + SleepDatabaseHelper.getTownTableName()
				+ " ORDER BY town_id ASC";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Town town = new Town(cursor);
			towns.add(town);
		}
		cursor.close();
		SleepDatabase.closeDatabase();
		return towns;
	}

	public static void removeAllTowns() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		// A null where clause deletes every row of the table.
		db.delete(SleepDatabaseHelper.getTownTableName(), null, null);
		SleepDatabase.closeDatabase();
	}

	public static Town findTownById(int townId) {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		Town town = null;
		String sql = "SELECT * FROM " + SleepDatabaseHelper.getTownTableName()
				+ " WHERE town_id = ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] {String.valueOf(townId)});
		// Without LIMIT several rows may match; only the first becomes the result, and null is
		// returned when none does.
		if (cursor.moveToNext()) {
			town = new Town(cursor);
		}
		cursor.close();
		SleepDatabase.closeDatabase();
		return town;
	}

	/*
	 * Getters and setters
	 */
	public void setTownId(int townId) {
		this.townId = townId;
	}

	public int getTownId() {
		return townId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public int getRoadTypeId() {
		return this.roadTypeId;
	}

	public Date getUpdatedAt() {
		return this.updatedAt;
	}

	public String getThumbnailImageUrl() {
		return this.thumbnailImageUrl;
	}

	public boolean isThumbnailExpired() {
		return this.thumbnailExpired;
	}

	public Date getLastEditStartedAt() {
		return this.lastEditStartedAt;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public List<TownBlock> getBlocks() {
		return blocks;
	}

	/**
	 * Debug text; localId and the thumbnail fields appear here, though Gson omits them.
	 */
	public String toString() {
		return "Town [" + townId + "]=> "
				+ "localId:" + localId
				+ ", name:" + name
				+ ", road_type_id:" + roadTypeId
				+ ", thumbnail_url:" + thumbnailImageUrl
				+ ", isExpired:" + thumbnailExpired;
	}
}
