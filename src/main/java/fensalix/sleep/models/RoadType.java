/*
 * A road type from the catalog, filled by Gson from server JSON, with the id under gid, or from a
 * local SQLite row keyed by type_id, and written back to the road types table. Each database
 * method opens the database, runs one statement and closes it; the static methods build new
 * objects from rows, and the instance methods write this object's fields.
 */
package fensalix.sleep.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.tools.database.SleepDatabase;
import fensalix.sleep.tools.database.SleepDatabaseHelper;

public class RoadType {
	@SerializedName("gid")
	private int typeId;

	@SerializedName("image_url")
	private String imageUrl;

	@SerializedName("sort_key")
	private int sortKey;

	@SerializedName("price")
	private int price;

	/**
	 * Reads the cursor's current row by column name, so the caller must already have moved it onto
	 * a row.
	 */
	public RoadType(Cursor cursor) {
		this.typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
		this.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		this.sortKey = cursor.getInt(cursor.getColumnIndex("sort_key"));
		this.price = cursor.getInt(cursor.getColumnIndex("price"));
	}

	// CRUD operations
	public int updateRoadType() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		ContentValues vals = new ContentValues();
		vals.put("image_url", imageUrl);
		vals.put("sort_key", sortKey);
		vals.put("price", price);
		// Matches on type_id and returns the number of rows changed, 0 when no row has this id;
		// the id itself is never rewritten.
		int affectCount = db.update(
				SleepDatabaseHelper.getRoadtypesTableName(),
				vals,
				"type_id = ?",
				new String[]{String.valueOf(typeId)}
		);
		SleepDatabase.closeDatabase();
		return affectCount;
	}

	public void insertToDB() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		ContentValues vals = new ContentValues();
		vals.put("type_id", typeId);
		vals.put("image_url", imageUrl);
		vals.put("sort_key", sortKey);
		vals.put("price", price);
		// The new row id returned by insert is not kept.
		db.insert(SleepDatabaseHelper.getRoadtypesTableName(),
				null,
				vals);
		SleepDatabase.closeDatabase();
	}

	public static List<RoadType> getAllRoadTypes() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		List<RoadType> roadTypes = new ArrayList<>();
		// Rows with equal sort_key are ordered by type_id.
		String sql = "SELECT * FROM " + SleepDatabaseHelper.getRoadtypesTableName()
				+ " ORDER BY sort_key ASC, type_id ASC";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			RoadType roadType = new RoadType(cursor);
			roadTypes.add(roadType);
		}
		cursor.close();
		SleepDatabase.closeDatabase();
		return roadTypes;
	}

	public static RoadType findRoadTypeById(int roadTypeId) {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		RoadType roadType = null;
		String sql = "SELECT * FROM " + SleepDatabaseHelper.getRoadtypesTableName()
				+ " WHERE type_id = ? LIMIT 1";
		Cursor cursor = db.rawQuery(sql,
				new String[] {String.valueOf(roadTypeId)});
		// Returns null when no row has this id.
		if (cursor.moveToNext()) {
			roadType = new RoadType(cursor);
		}
		cursor.close();
		SleepDatabase.closeDatabase();
		return roadType;
	}

	// Getter
	public int getTypeId() {
		return typeId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getSortKey() {
		return sortKey;
	}

	public int getPrice() {
		return price;
	}
}
