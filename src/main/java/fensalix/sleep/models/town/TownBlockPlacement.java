/*
 * Placements are looked up either by block or, through findOrCreate, by block and cell;
 * findOrCreate returns the stored row or a fresh unsaved object that the caller must insert.
 * Objects created locally keep placementId 0, so insert records localId and later updates and
 * deletes fall back to it. Once a placement id is set, those calls target placement_id instead.
 * Every database method opens and closes the database around a single statement. The gid and
 * deleted fields travel only through JSON and are neither stored nor loaded.
 */
package fensalix.sleep.models.town;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.database.SleepDatabase;
import fensalix.sleep.database.SleepDatabaseHelper;

/**
 * An item placed on a town block, mapped from the server through Gson and to the local placements
 * table. Updates and deletes match rows by placement_id, or by local_id while placement_id is 0.
 */
public class TownBlockPlacement
{
    @SerializedName("id") private int placementId;
    /**
     * Row id, set by insert or read from a row. It is transient, so placements parsed from JSON
     * carry 0 here until they are reloaded from the table.
     */
    private transient int localId;

    @SerializedName("block_id") private int blockId;
    @SerializedName("placeable_type") private String placeableType;
    @SerializedName("placeable_gid") private int placeableTypeId;
    @SerializedName("gid") private int gid;
    @SerializedName("flipped") private boolean flipped;
    @SerializedName("x") private int positionX;
    @SerializedName("y") private int positionY;
    @SerializedName("deleted") private boolean deleted;

    /**
     * gid starts equal to placeableTypeId. placementId stays 0, so update and delete address this
     * placement by localId.
     */
    public TownBlockPlacement(int blockId, String placeableType, int placeableTypeId,
                              boolean flipped, Point position)
    {
        this.blockId = blockId;
        this.placeableType = placeableType;
        this.placeableTypeId = placeableTypeId;
        this.gid = placeableTypeId;
        this.flipped = flipped;
        this.positionX = position.x;
        this.positionY = position.y;
    }

    /**
     * Looks up the placement at one cell of a block; for block 3 at (2, 5) the query binds "3",
     * "2", "5" and returns at most one row. When a row exists, its stored type, type id and flip
     * state are kept and the type and placeableTypeId arguments are ignored. Otherwise a new
     * unflipped placement is built but not inserted.
     */
    public static TownBlockPlacement findOrCreate(int blockId, PlacementType type,
                                                  int placeableTypeId, Point position)
    {
        findByBlockId(blockId);

        SQLiteDatabase db = SleepDatabase.openDatabase();

        TownBlockPlacement blockPlacement = null;
        String statement = "SELECT * FROM " +
                SleepDatabaseHelper.getTownBlockPlacementsTableName() +
                " WHERE block_id = ? AND position_x = ? AND position_y = ? LIMIT 1";
        Cursor cursor = db.rawQuery(statement, new String[] { String.valueOf(blockId),
                String.valueOf(position.x), String.valueOf(position.y)});
        if(cursor.moveToNext())
        {
            blockPlacement = new TownBlockPlacement(cursor);
        }
        else
        {
            // The enum constant's name, for example "BuildingType", becomes placeableType.
            blockPlacement = new TownBlockPlacement(blockId, type.name(), placeableTypeId,
                    false, position);
        }
        cursor.close();
        SleepDatabase.closeDatabase();
        return blockPlacement;
    }

    /**
     * Returns every placement on the block, or an empty list. There is no ORDER BY, so the order
     * is whatever SQLite returns.
     */
    public static List<TownBlockPlacement> findByBlockId(int blockId)
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();

        List<TownBlockPlacement> blockPlacements = new ArrayList<>();
        String statement = "SELECT * FROM " +
                SleepDatabaseHelper.getTownBlockPlacementsTableName() +
                " WHERE block_id = ?";
        Cursor cursor = db.rawQuery(statement, new String[] { String.valueOf(blockId) });
        while (cursor.moveToNext())
        {
            blockPlacements.add(new TownBlockPlacement(cursor));
        }
        cursor.close();
        SleepDatabase.closeDatabase();
        return blockPlacements;
    }

    /**
     * Writes placement_id as it stands, so a placement with no server id is stored with 0. gid and
     * deleted are not stored.
     */
    public void insert()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("block_id", blockId);
        values.put("placement_id", placementId);
        values.put("placeable_type", placeableType);
        values.put("placeable_type_id", placeableTypeId);
        values.put("is_flipped", flipped);
        values.put("position_x", positionX);
        values.put("position_y", positionY);
        // Keeping the returned row id is what lets update and delete find a placement that has no
        // placement id yet. A failed insert leaves -1 here.
        localId = (int) db.insert(
                SleepDatabaseHelper.getTownBlockPlacementsTableName(),
                null,
                values);
        SleepDatabase.closeDatabase();
    }

    public void delete()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        // For example, placementId 0 with localId 7 deletes where local_id = 7, while placementId
        // 42 deletes where placement_id = 42.
        db.delete(SleepDatabaseHelper.getTownBlockPlacementsTableName(),
                placementId == 0 ? "local_id = ?" : "placement_id = ?",
                new String[] { String.valueOf(placementId == 0 ? localId : placementId) });
        SleepDatabase.closeDatabase();
    }

    /**
     * Changes only the in-memory cell; a call to update is needed to store it.
     */
    public void setPosition(Point position)
    {
        this.positionX = position.x;
        this.positionY = position.y;
    }

    /**
     * Returns the number of rows changed, which is 0 when no row matches this placement.
     */
    public int update()
    {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("block_id", blockId);
        values.put("placeable_type", placeableType);
        values.put("placeable_type_id", placeableTypeId);
        values.put("is_flipped", flipped);
        values.put("position_x", positionX);
        values.put("position_y", positionY);
        // Uses the same id choice as delete and never rewrites placement_id itself.
        int count = db.update(
                SleepDatabaseHelper.getTownBlockPlacementsTableName(),
                values,
                placementId == 0 ? "local_id = ?" : "placement_id = ?",
                new String[] { String.valueOf(placementId == 0 ? localId : placementId) });
        SleepDatabase.closeDatabase();
        return count;
    }

    /**
     * The cursor must hold every column named here. gid and deleted have no columns, so they stay
     * 0 and false.
     */
    public TownBlockPlacement(Cursor cursor)
    {
        this.localId = cursor.getInt(cursor.getColumnIndex("local_id"));
        this.placementId = cursor.getInt(cursor.getColumnIndex("placement_id"));
        this.blockId = cursor.getInt(cursor.getColumnIndex("block_id"));
        this.placeableType = cursor.getString(cursor.getColumnIndex("placeable_type"));
        this.placeableTypeId = cursor.getInt(cursor.getColumnIndex("placeable_type_id"));
        // Booleans written through ContentValues are stored as 1 or 0, hence the comparison with
        // 1.
        this.flipped = cursor.getInt(cursor.getColumnIndex("is_flipped")) == 1;
        this.positionX = cursor.getInt(cursor.getColumnIndex("position_x"));
        this.positionY = cursor.getInt(cursor.getColumnIndex("position_y"));
    }

    public String getPlaceableType() {
        return placeableType;
    }

    public int getPlaceableTypeId() {
        return placeableTypeId;
    }

    public int getPlacementId() {
        return placementId;
    }

    public Point getPosition()
    {
        // Builds a new Point on each call, so a caller changing it does not move the placement.
        return new Point(positionX, positionY);
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isFlipped()
    {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    @Override
    public String toString() {
        return "Placement[ " + localId + " ]=>" +
                "placementId:" + placementId + ", " +
                "blockId:" + blockId + ", " +
                "placeableType:" + placeableType + ", " +
                "placeableTypeId:" + placeableTypeId + ", " +
                "flipped:" + flipped + ", " +
                "x:" + positionX + ", " + positionY + ", " +
                "deleted:" + deleted;
    }

    /**
     * findOrCreate stores these constants' names as placeable_type text, so renaming a constant
     * changes what new rows hold.
     */
    public enum PlacementType
    {
        DecorationType,
        BuildingType
    }
}
