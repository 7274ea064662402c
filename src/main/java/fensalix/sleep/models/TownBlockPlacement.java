/*
 * Stores one building or decoration placed in a town block, both as a Gson-mapped record and as a
 * row of the local placement table. Placements are built locally, read from a Cursor row or parsed
 * from JSON. insertToDB records the new row id as localId, and updatePlacement and
 * removeFromDBByPlacementId find the row by server placementId, falling back to localId while
 * placementId is 0. getAllPlacementInBlock reads the rows of one block, and
 * findOrCreatePlacementInBlockAndPosition narrows that to one position.
 */
package fensalix.sleep.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.tools.database.SleepDatabase;
import fensalix.sleep.tools.database.SleepDatabaseHelper;

public class TownBlockPlacement {
  /**
   * The constant names are written as placeable_type by findOrCreatePlacementInBlockAndPosition
   * and are compared ignoring case in TownBlock.getBlocksInTown.
   */
  public enum PlacementType {
    DecorationType,
    BuildingType
  }

  private transient int localId;
  @SerializedName("id") private int placementId;
  @SerializedName("block_id") private int townBlockId;
  @SerializedName("placeable_type") private String placeableType;
  @SerializedName("placeable_gid") private int placeableTypeId;
  /**
   * Sent under the JSON key gid and set to the same value as placeableTypeId by the first
   * constructor; it is neither written to nor read from the database.
   */
  @SerializedName("gid") private int fuckingshitgid;
  @SerializedName("flipped") private boolean isFlipped;
  @SerializedName("x") private int positionX;
  @SerializedName("y") private int positionY;
  @SerializedName("deleted") private boolean deleted;

  /**
   * Builds an unsaved placement: localId and placementId stay 0 until insertToDB or JSON sets
   * them.
   */
  public TownBlockPlacement(int blockId, String type, int typeId, boolean isFlipped, Point pos) {
    townBlockId = blockId;
    placeableType = type;
    placeableTypeId = typeId;
    fuckingshitgid = typeId;
    this.isFlipped = isFlipped;
    positionX = pos.x;
    positionY = pos.y;
  }

  /**
   * deleted has no column here and stays false; is_flipped counts as true only when it holds 1.
   */
  public TownBlockPlacement(Cursor cursor) {
    localId = cursor.getInt(cursor.getColumnIndex("local_id"));
    placementId = cursor.getInt(cursor.getColumnIndex("placement_id"));
    townBlockId = cursor.getInt(cursor.getColumnIndex("block_id"));
    placeableType = cursor.getString(cursor.getColumnIndex("placeable_type"));
    placeableTypeId = cursor.getInt(cursor.getColumnIndex("placeable_type_id"));
    isFlipped = cursor.getInt(cursor.getColumnIndex("is_flipped")) == 1;
    positionX = cursor.getInt(cursor.getColumnIndex("position_x"));
    positionY = cursor.getInt(cursor.getColumnIndex("position_y"));
  }

  /**
   * Keyed by placementId, which stays 0 until it is set from JSON; until then by localId.
   */
  public void removeFromDBByPlacementId() {
    SQLiteDatabase db = SleepDatabase.openDatabase();
    db.delete(
        SleepDatabaseHelper.getTownblockplacementTableName(), placementId == 0 ? "local_id = ?" : "placement_id = ?",
        new String[] { String.valueOf(placementId == 0 ? localId : placementId) });
    SleepDatabase.closeDatabase();
  }

  /**
   * Writes placementId even when it is still 0 for a placement the server has not assigned;
   * isFlipped is stored as 1 or 0.
   */
  public void insertToDB() {
    SQLiteDatabase db = SleepDatabase.openDatabase();
    ContentValues vals = new ContentValues();
    vals.put("block_id", townBlockId);
    vals.put("placement_id", placementId);
    vals.put("placeable_type", placeableType);
    vals.put("placeable_type_id", placeableTypeId);
    vals.put("is_flipped", isFlipped);
    vals.put("position_x", positionX);
    vals.put("position_y", positionY);
    // The new row id, or -1 on failure, becomes localId, which lets update and remove find the row
    // while placementId is 0.
    localId = (int)db.insert(SleepDatabaseHelper.getTownblockplacementTableName(), null, vals);
    SleepDatabase.closeDatabase();
  }

  /**
   * Keyed by placementId, or by localId while placementId is 0. Returns the number of rows
   * changed, so 0 means no match.
   */
  public int updatePlacement() {
    SQLiteDatabase db = SleepDatabase.openDatabase();
    ContentValues vals = new ContentValues();
    // placement_id is not written, so an update never changes which server placement the row
    // belongs to.
    vals.put("block_id", townBlockId);
    vals.put("placeable_type", placeableType);
    vals.put("placeable_type_id", placeableTypeId);
    vals.put("is_flipped", isFlipped);
    vals.put("position_x", positionX);
    vals.put("position_y", positionY);
    int affectCount = db.update(
        SleepDatabaseHelper.getTownblockplacementTableName(), vals, placementId == 0 ? "local_id = ?" : "placement_id = ?",
        new String[] { String.valueOf(placementId == 0 ? localId : placementId) });
    SleepDatabase.closeDatabase();

    return affectCount;
  }

  /**
   * Returns every row for blockId in whatever order SQLite yields, since no ORDER BY is given; the
   * list is empty when there are none.
   */
  public static List<TownBlockPlacement> getAllPlacementInBlock(int blockId) {
    SQLiteDatabase db = SleepDatabase.openDatabase();
    List<TownBlockPlacement> placements = new ArrayList<>();

    String sql = "SELECT * FROM " + SleepDatabaseHelper.getTownblockplacementTableName() + " WHERE block_id = ?";
    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(blockId)});
    while (cursor.moveToNext()) {
      TownBlockPlacement tbp = new TownBlockPlacement(cursor);
      placements.add(tbp);
    }
    cursor.close();
    SleepDatabase.closeDatabase();

    return placements;
  }

  /**
   * Looks a row up only by block and position; when one exists it is returned as stored and type
   * and typeId are ignored. Otherwise a new unflipped placement is built but not saved, so the
   * caller must call insertToDB. Example: no row for block 7 at (2, 3) gives a new placement with
   * localId 0.
   */
  public static TownBlockPlacement findOrCreatePlacementInBlockAndPosition(int blockId, PlacementType type, int typeId, Point pos) {
    TownBlockPlacement.getAllPlacementInBlock(blockId);
    SQLiteDatabase db = SleepDatabase.openDatabase();
    TownBlockPlacement placement;

    String sql = "SELECT * FROM " +
        SleepDatabaseHelper.getTownblockplacementTableName() +
        " WHERE block_id = ? AND position_x = ? AND position_y = ? LIMIT 1";
    // With LIMIT 1, only one row comes back even if several share the position.
    Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(blockId), String.valueOf(pos.x), String.valueOf(pos.y) });
    if (cursor.moveToNext()) {
      placement = new TownBlockPlacement(cursor);
    } else {
      placement = new TownBlockPlacement(blockId, type.name(), typeId, false, pos);
    }
    cursor.close();
    SleepDatabase.closeDatabase();

    return placement;
  }

  public int getPlacementId() { return placementId; }
  public void setTownBlockId(int _townBlockId) { townBlockId = _townBlockId; }
  public int getTownBlockId() { return townBlockId; }
  public String getPlaceableType() { return placeableType; }
  public int getPlaceableTypeId() { return placeableTypeId; }
  public boolean isFlipped() { return isFlipped; }
  public void setFlipped(boolean flip) { isFlipped = flip; }
  public void setPosition(Point position) { positionX = position.x; positionY = position.y; }
  /**
   * Returns a new Point on each call, so editing it does not move the placement.
   */
  public Point getPosition() { return new Point(positionX, positionY); }
  public boolean isDeleted() { return deleted; }

  @Override
  public String toString() {
    return "Placement[ " + localId +
        " ]=>placementId:" + placementId + ", blockId:" + townBlockId + ", placeableType:" + placeableType + ", placeableTypeId:" + placeableTypeId + ", flipped:" + isFlipped + ", x:" + positionX + ", " + positionY + ", deleted:" + deleted;
  }
}
