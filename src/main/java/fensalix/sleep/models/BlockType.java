/*
 * A block type from the catalog, filled either by Gson from server JSON, where the id arrives as
 * gid, or from a local SQLite row keyed by type_id. Every database method opens the database, runs
 * one statement and closes it again; the static methods build new objects from rows, and the
 * instance methods write this object's fields.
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

public class BlockType {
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
	public BlockType(Cursor cursor) {
		this.typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
		this.imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
		this.sortKey = cursor.getInt(cursor.getColumnIndex("sort_key"));
		this.price = cursor.getInt(cursor.getColumnIndex("price"));
	}

	// CRUD operations
	public int updateBlockType() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		ContentValues vals = new ContentValues();
		vals.put("image_url", imageUrl);
		vals.put("sort_key", sortKey);
		vals.put("price", price);
		// Matches on type_id and returns the number of rows changed, 0 when no row has this id;
		// the id itself is never rewritten.
		int affectCount = db.update(
				SleepDatabaseHelper.getBlocktypesTableName(),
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
		db.insert(SleepDatabaseHelper.getBlocktypesTableName(),
				null,
				vals);
		SleepDatabase.closeDatabase();
	}

	public static List<BlockType> getAllBlockTypes() {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		List<BlockType> blockTypes = new ArrayList<>();
		// Rows with equal sort_key are ordered by type_id.
		String sql = "SELECT * FROM " + SleepDatabaseHelper.getBlocktypesTableName()
				+ " ORDER BY sort_key ASC, type_id ASC";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			BlockType blockType = new BlockType(cursor);
			blockTypes.add(blockType);
		}
		// The cursor is closed before the database, so its rows are read while the connection is
		// still open.
		cursor.close();
		SleepDatabase.closeDatabase();
		return blockTypes;
	}

	public static BlockType findBlockTypeById(int blockTypeId) {
		SQLiteDatabase db = SleepDatabase.openDatabase();
		BlockType blockType = null;
		String sql = "SELECT * FROM " + SleepDatabaseHelper.getBlocktypesTableName()
				+ " WHERE type_id = ? LIMIT 1";
		Cursor cursor = db.rawQuery(sql,
				new String[] {String.valueOf(blockTypeId)});
		// Returns null when no row has this id.
		if (cursor.moveToNext()) {
			blockType = new BlockType(cursor);
		}
		cursor.close();
		SleepDatabase.closeDatabase();
		return blockType;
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

	public String toString() {
		return "BlockType[ " + typeId + " ]=> "
				+ "imageUrl:" + imageUrl
				+ ", sortKey:" + sortKey
				+ ", price:" + price;
	}
}
