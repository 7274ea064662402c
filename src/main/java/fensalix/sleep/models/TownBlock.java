/*
 * Stores a town block both as a Gson-mapped record and as a row in the local SQLite town block
 * table, and lays out its buildings and decorations through the Block base class. A block is
 * filled from JSON, from a Cursor row or from another block, or is generated with a random
 * generator. insertToDB, updateBlock and removeFromDBWithBlockId each open the shared database,
 * run one statement and close it again. getBlocksInTown rebuilds every block of a town together
 * with its stored placements, turning each one into a Building or a Decoration. A transient
 * three-tier resource budget limits what addPlaceableWidthCA may place.
 */
package fensalix.sleep.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import fensalix.sleep.tools.DBNRandomGenerator;
import fensalix.sleep.tools.database.SleepDatabase;
import fensalix.sleep.tools.database.SleepDatabaseHelper;

public class TownBlock extends Block {
  private transient int localId;
  @SerializedName("id") private int blockId;
  @SerializedName("town_id") private int townId;
  @SerializedName("block_type_gid") private int blockTypeId;
  /**
   * Until a constructor or JSON sets them, x starts at Integer.MAX_VALUE and y at
   * Integer.MIN_VALUE; the random-generator constructor leaves both at these values.
   */
  @SerializedName("x") private int positionX = Integer.MAX_VALUE;
  @SerializedName("y") private int positionY = Integer.MIN_VALUE;
  @SerializedName("deleted") private boolean deleted;
  private transient Date updatedAt;

  /**
   * Filled only from JSON or the copy constructor; getBlocksInTown loads placements into the
   * placeables list instead and leaves this null.
   */
  @SerializedName("placements") List<TownBlockPlacement> placements;

  /**
   * Remaining resource budget for addPlaceableWidthCA in three tiers, starting at 9, 4 and 1;
   * transient, so neither JSON nor the database keeps it, and the copy constructor does not carry
   * it over.
   */
  private transient int minResource = 9;
  private transient int medResource = 4;
  private transient int maxResource = 1;

  public TownBlock(int townId, int blockTypeId, Point pos) {
    this.townId = townId;
    this.blockTypeId = blockTypeId;
    positionX = pos.x;
    positionY = pos.y;
    updatedAt = new Date();
  }

  /**
   * Reads the row at the cursor's current position; deleted and placements have no columns here,
   * so they stay false and null.
   */
  public TownBlock(Cursor cursor) {
    localId = cursor.getInt(cursor.getColumnIndex("local_id"));
    blockId = cursor.getInt(cursor.getColumnIndex("block_id"));
    townId = cursor.getInt(cursor.getColumnIndex("town_id"));
    blockTypeId = cursor.getInt(cursor.getColumnIndex("block_type_id"));
    positionX = cursor.getInt(cursor.getColumnIndex("position_x"));
    positionY = cursor.getInt(cursor.getColumnIndex("position_y"));
    updatedAt = new Date(cursor.getLong(cursor.getColumnIndex("updated_at")));
  }

  /**
   * Copies every field but the resource budget; the placements list is the same object as the
   * source's, so a change to it shows in both blocks.
   */
  public TownBlock(TownBlock other) {
    localId = other.getLocalId();
    blockId = other.getBlockId();
    townId = other.getTownId();
    blockTypeId = other.getBlockTypeId();
    positionX = other.getPositionX();
    positionY = other.getPositionY();
    deleted = other.isDeleted();
    updatedAt = other.getUpdatedAt();
    placements = other.getPlacements();
  }

  /**
   * Builds a generated block with blockTypeId 1 through Block's generator constructor; townId,
   * both ids and the position keep their defaults.
   */
  public TownBlock(DBNRandomGenerator gen) {
    super(gen, 3);
    this.blockTypeId = 1;
  }

  /**
   * Deletes every row whose block_id equals this block's server id, so it only makes sense once
   * blockId is set.
   */
  public void removeFromDBWithBlockId() {
    SQLiteDatabase db = SleepDatabase.openDatabase();
    db.delete(
        SleepDatabaseHelper.getTownblockTableName(), "block_id = ?",
        new String[] { String.valueOf(blockId) });
    SleepDatabase.closeDatabase();
  }

  public void insertToDB() {
    SQLiteDatabase db = SleepDatabase.openDatabase();
    ContentValues vals = new ContentValues();
    vals.put("town_id", townId);
    vals.put("block_id", blockId);
    vals.put("block_type_id", blockTypeId);
    vals.put("position_x", positionX);
    vals.put("position_y", positionY);
    // A null updatedAt, as on blocks parsed from JSON or generated, is stored as 0.
    vals.put("updated_at", updatedAt == null ? 0L : updatedAt.getTime());
    // insert returns the new row id, or -1 on failure, which becomes localId; deleted and
    // placements are not written.
    localId = (int)db.insert(SleepDatabaseHelper.getTownblockTableName(), null, vals);
    SleepDatabase.closeDatabase();
  }

  /**
   * Matches on block_id and rewrites the other columns, leaving block_id and local_id unchanged;
   * returns the number of rows changed, 0 when no row has this blockId.
   */
  public int updateBlock() {
    SQLiteDatabase db = SleepDatabase.openDatabase();
    ContentValues vals = new ContentValues();
    vals.put("town_id", townId);
    vals.put("block_type_id", blockTypeId);
    vals.put("position_x", positionX);
    vals.put("position_y", positionY);
    vals.put("updated_at", updatedAt == null ? 0L : updatedAt.getTime());
    int affectCount = db.update(
        SleepDatabaseHelper.getTownblockTableName(), vals, "block_id = ?",
        new String[] { String.valueOf(blockId) });
    SleepDatabase.closeDatabase();

    return affectCount;
  }

  /**
   * Builds a map from block position to block; a later row with the same position replaces an
   * earlier one in the map.
   */
  public static Map<Point, TownBlock> getBlocksInTown(int townId) {
    SQLiteDatabase db = SleepDatabase.openDatabase();
    Map<Point, TownBlock> blocks = new HashMap<>();

    String sql = "SELECT * FROM " + SleepDatabaseHelper.getTownblockTableName() + " WHERE town_id = ?";
    Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(townId)});
    while (cursor.moveToNext()) {
      TownBlock bl = new TownBlock(cursor);
      // Each block in the town triggers its own placement query.
      List<TownBlockPlacement> placements = TownBlockPlacement.getAllPlacementInBlock(bl.getBlockId());
      for (TownBlockPlacement placement : placements) {
        String type = placement.getPlaceableType();
        // placeable_type is compared ignoring case against the PlacementType names; a placement of
        // any other type is skipped.
        if (type.equalsIgnoreCase("BuildingType")) {
          Placeable building = new Building(placement.getPlaceableTypeId());
          building.setBlockPosition(bl.getPosition());
          building.setPosition(placement.getPosition());
          bl.addPlaceable(building);
        } else if (type.equalsIgnoreCase("DecorationType")) {
          Placeable deco = new Decoration(placement.getPlaceableTypeId());
          deco.setFlipped(placement.isFlipped());
          deco.setBlockPosition(bl.getPosition());
          deco.setPosition(placement.getPosition());
          bl.addPlaceable(deco);
        }
      }

      blocks.put(bl.getPosition(), bl);
    }

    cursor.close();
    SleepDatabase.closeDatabase();

    return blocks;
  }

  /**
   * Adds a random number of decorations through Block's two-argument add, and only when the min
   * budget is positive and at least one slot is in use.
   */
  @Override
  public void addDecorations() {
    int max = minResource;
    if (max <= 0 || usedSlotCount() == 0) return;

    int num;
    // With the default min budget of 9 this branch is taken, so num is getNextRandomInt(4) plus 2.
    if (max > 6) {
      num = randomGenerator.getNextRandomInt(4);
      num += 2;
    } else {
      num = randomGenerator.getNextRandomInt(max);
    }

    for (int i=0; i<num; i++) {
      addPlaceable(new Decoration(45), false);
    }
  }

  /**
   * Removes every placeable whose position equals the given one; the iterator lets the list change
   * while it is walked.
   */
  public void removePlaceableAt(Point position) {
    Iterator<Placeable> iter = placeables.iterator();
    while (iter.hasNext()) {
      Placeable pa = iter.next();
      if (pa.getPosition().equals(position)) {
        iter.remove();
      }
    }
  }

  /**
   * Adds with no slot or resource check and always returns true; only the block position is set on
   * the piece, which is why getBlocksInTown uses it for stored placements.
   */
  @Override
  public boolean addPlaceable(Placeable placeable) {
    // keeps the placeable's own position
    placeables.add(placeable);
    placeable.setBlockPosition(getPosition());
    return true;
  }

  /**
   * Places pa only if its pattern fits in all three budget tiers, and lowers the budget only when
   * the base add succeeds. Example: with 9, 4, 1 left and a pattern needing 3, 2, 2, max becomes
   * -1, so it returns false and nothing is placed or spent.
   */
  public boolean addPlaceableWidthCA(Placeable pa) {
    int min = minResource - pa.getPattern().getResourceMin();
    int med = medResource - pa.getPattern().getResourceMed();
    int max = maxResource - pa.getPattern().getResourceMax();
    if (min < 0 || med < 0 || max < 0) return false;

    boolean added = super.addPlaceable(pa, true);
    if (added) {
      minResource = min;
      medResource = med;
      maxResource = max;

      return true;
    } else {
      return false;
    }
  }

  // getters, setters
  public int getBlockId() { return blockId; }
  public void setBlockId(int blockId) { this.blockId = blockId; }
  public int getTownId() { return townId; }
  public int getBlockTypeId() { return blockTypeId; }
  public Date getUpdatedAt() { return updatedAt; }
  /**
   * Returns a new Point on each call, so changing it does not move the block; Point compares by
   * value, which lets it key the map in getBlocksInTown.
   */
  public Point getPosition() { return new Point(positionX, positionY); }
  public void setPosition(Point position) { positionX = position.x; positionY = position.y; }
  public int getLocalId() { return localId; }
  public int getPositionX() { return positionX; }
  public int getPositionY() { return positionY; }
  public boolean isDeleted() { return deleted; }
  public List<TownBlockPlacement> getPlacements() { return placements; }

  @Override
  public String toString() {
    return "TownBlock[" + localId + "]=> blockId:" + this.blockId + ", townId:" + this.townId + ", blockTypeId:" + this.blockTypeId + ", posX:" + this.positionX + ", posY:" + this.positionY + ", deleted:" + this.deleted + ", updatedAt:" + this.updatedAt + ", placementSize:" + (this.placements == null ? 0 : this.placements.size());
  }
}
