/*
 * A block tied to a town and a grid position, mapped to JSON through Gson and stored as a row in
 * the town blocks table. loadForTown rebuilds a whole town: for each row it reads the blockable
 * type, makes a WonderBlock for wonder types and a NormalBlock otherwise, attaches stored
 * buildings and decorations to normal blocks, and keys the result by block position. insert,
 * update and delete4 each open the database for one statement and close it again. The base class
 * accepts no placeables and adds no decorations.
 */
package fensalix.sleep.models.town.block;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fensalix.sleep.constants.Pattern;
import fensalix.sleep.constants.WonderTypes;
import fensalix.sleep.database.SleepDatabase;
import fensalix.sleep.database.SleepDatabaseHelper;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.Decoration;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.models.town.TownBlockPlacement;
import fensalix.sleep.models.town.wonder.Wonder;
import fensalix.sleep.models.town.wonder.WonderType;
import fensalix.sleep.tools.DBNRandomGenerator;

public class TownBlock extends Block {

    @SerializedName("id") private int blockId;
    @SerializedName("town_id") private int townId;
    @SerializedName("blockable_type") private String blockableType;
    @SerializedName("blockable_gid") private int blockableGid;
    /**
     * The coordinates start at opposite int extremes, so getPosition on a block never given a
     * position returns (Integer.MAX_VALUE, Integer.MIN_VALUE).
     */
    @SerializedName("x") private int positionX = Integer.MAX_VALUE;
    @SerializedName("y") private int positionY = Integer.MIN_VALUE;
    @SerializedName("deleted") private boolean deleted;

    /**
     * Filled only by Gson or the copy constructor; loadForTown rebuilds content through place and
     * leaves this null.
     */
    @SerializedName("placements") private List<TownBlockPlacement> placements;
    /**
     * Transient, so Gson skips both; localId holds the row id from insert and updatedAt is stored
     * as epoch milliseconds.
     */
    private transient Date updatedAt;
    private transient int localId;


    public static Map<Point, Block> loadForTown(int townId){
        SQLiteDatabase db = SleepDatabase.openDatabase();
        Map<Point, Block> blocks = new HashMap<>();

        Cursor blockCursor = db.rawQuery("SELECT * FROM " +
                        SleepDatabaseHelper.getTownBlocksTableName() +
                        " WHERE town_id = ?",
                new String[]{String.valueOf(townId)});
        while(blockCursor.moveToNext()) {
            // Reads the row once just to learn its blockable type; the cursor is not advanced, so
            // the block built below reads the same row.
            TownBlock tmpTownBlock = new TownBlock(blockCursor);
            TownBlock block;
            if ("WonderType".equals(tmpTownBlock.getBlockableType())){
                WonderType wonderType = WonderTypes.INSTANCE.findByGid(tmpTownBlock.getBlockableGid());
                // Wonder blocks take their pattern from the wonder type's size instead of the
                // default.
                Pattern pattern = Pattern.fromSize(wonderType.getPatternX(), wonderType.getPatternY());
                block = new WonderBlock(blockCursor, pattern, new Wonder(wonderType.getGid()));
            }
            else{
                block = new NormalBlock(blockCursor);
                // Each stored placement is rebuilt through place, which appends without budgets or
                // layout, so saved positions are kept as they are.
                for(TownBlockPlacement placement : TownBlockPlacement.findByBlockId(block.getBlockId())) {
                    String placeableTypeName = placement.getPlaceableType();
                    // Type names match case-insensitively; placements of any other type are
                    // skipped.
                    if ("BuildingType".equalsIgnoreCase(placeableTypeName)) {
                        Placeable placeable = new Building(placement.getPlaceableTypeId());
                        placeable.setBlockPosition(block.getPosition());
                        placeable.setPosition(placement.getPosition());
                        block.place(placeable);
                    }
                    else if ("DecorationType".equalsIgnoreCase(placeableTypeName)) {
                        Placeable placeable = new Decoration(placement.getPlaceableTypeId());
                        // Only decorations get a flipped flag from storage; buildings keep their
                        // default.
                        placeable.setFlipped(placement.isFlipped());
                        placeable.setBlockPosition(block.getPosition());
                        placeable.setPosition(placement.getPosition());
                        block.place(placeable);
                    }
                }
            }
            // Keyed by position, so a later row at the same point replaces an earlier one.
            blocks.put(block.getPosition(), block);
        }
        blockCursor.close();
        SleepDatabase.closeDatabase();
        return blocks;
    }

    public void setBlockId(int blockId) {
        this.blockId = blockId;
    }

    public void delete4() {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        // Matches on block_id rather than the local row id, so every row with this block id is
        // removed.
        db.delete(SleepDatabaseHelper.getTownBlocksTableName(),
                "block_id = ?",
                new String[]{String.valueOf(blockId)});
        SleepDatabase.closeDatabase();
    }

    /**
     * A 3x3 block of type BlockType with gid 1 and no town or position.
     */
    public TownBlock(DBNRandomGenerator generator) {
        super(generator, 3);
        this.blockableType = "BlockType";
        blockableGid = 1;
    }

    /**
     * The implicit no-argument Block constructor gives a 3x3 grid, pattern p1x1 and a generator
     * built from 0L.
     */
    public TownBlock(Cursor cursor) {
        localId = cursor.getInt(cursor.getColumnIndex("local_id"));
        blockId = cursor.getInt(cursor.getColumnIndex("block_id"));
        townId = cursor.getInt(cursor.getColumnIndex("town_id"));
        blockableType = cursor.getString(cursor.getColumnIndex("blockable_type"));
        blockableGid = cursor.getInt(cursor.getColumnIndex("blockable_gid"));
        positionX = cursor.getInt(cursor.getColumnIndex("position_x"));
        positionY = cursor.getInt(cursor.getColumnIndex("position_y"));
        updatedAt = new Date(cursor.getLong(cursor.getColumnIndex("updated_at")));
    }

    /**
     * Stamps updatedAt with the current time; grid and generator come from the no-argument Block
     * constructor.
     */
    public TownBlock(int townId, String blockableType, int blockableGid, Point position) {
        this.townId = townId;
        this.blockableType = blockableType;
        this.blockableGid = blockableGid;
        this.positionX = position.x;
        this.positionY = position.y;
        this.updatedAt = new Date();
    }

    public TownBlock(Pattern pattern, int townId, String blockableType, int blockableGid, Point position){
        super(pattern);
        this.townId = townId;
        this.blockableType = blockableType;
        this.blockableGid = blockableGid;
        this.positionX = position.x;
        this.positionY = position.y;
        this.updatedAt = new Date();
    }

    /**
     * Copies the stored fields only; placeables, pattern and grid start fresh, and the placements
     * list is shared with the source instead of duplicated.
     */
    public TownBlock(TownBlock copy) {
        this.localId = copy.getLocalId();
        this.blockId = copy.getBlockId();
        this.townId = copy.getTownId();
        this.blockableType = copy.getBlockableType();
        this.blockableGid = copy.getBlockableGid();
        this.positionX = copy.getPositionX();
        this.positionY = copy.getPositionY();
        this.deleted = copy.isDeleted();
        this.updatedAt = copy.getUpdatedAt();
        this.placements = copy.getPlacements();
    }

    /**
     * Leaves the town id at 0 and the blockable type null.
     */
    public TownBlock(Pattern pattern, Point position) {
        super(pattern);
        this.positionX = position.x;
        this.positionY = position.y;
    }

    @Override
    public boolean place(Placeable placeable) {
        return false;
    }

    @Override
    public void decorate() {

    }

    public int getBlockId() {
        return blockId;
    }

    public String getBlockableType() {
        return blockableType;
    }

    public int getBlockableGid() {
        return blockableGid;
    }

    public int getLocalId() {
        return localId;
    }

    public List<TownBlockPlacement> getPlacements() {
        return placements;
    }

    public Point getPosition(){
        // A new Point is built on each call, so callers can change it without moving the block.
        return new Point(positionX, positionY);
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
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

    public void setPosition(Point position){
        this.positionX = position.x;
        this.positionY = position.y;
    }

    public int update() {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("town_id", townId);
        values.put("blockable_type", blockableType);
        values.put("blockable_gid", blockableGid);
        values.put("position_x", positionX);
        values.put("position_y", positionY);
        // A missing updatedAt is written as 0.
        values.put("updated_at", (updatedAt == null ? 0L : updatedAt.getTime()));
        // Rows are matched on block_id, which is left unchanged; returns the number of rows
        // updated.
        int returnValue = db.update(SleepDatabaseHelper.getTownBlocksTableName(), values, "block_id = ?",
                new String[]{String.valueOf(blockId)});
        SleepDatabase.closeDatabase();
        return returnValue;
    }

    public void insert(){
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("town_id", townId);
        // Unlike update, insert also writes block_id.
        values.put("block_id", blockId);
        values.put("blockable_type", blockableType);
        values.put("blockable_gid", blockableGid);
        values.put("position_x", positionX);
        values.put("position_y", positionY);
        values.put("updated_at", (updatedAt == null ? 0L : updatedAt.getTime()));
        // The new row id becomes localId; SQLiteDatabase.insert returns -1 when the insert fails.
        localId = (int)db.insert(SleepDatabaseHelper.getTownBlocksTableName(),null, values);
        SleepDatabase.closeDatabase();
    }

    @Override
    public String toString() {
        return "TownBlock[" + localId + "]=> super:" + super.toString() +", blockId:" + blockId + ", townId:" + townId +", blockableType:" + blockableType +
                ", blockableTypeId:" + blockableGid + ", posX:" + positionX + ", posY:" + positionY +
                ", deleted:" + deleted + ", updatedAt:" + updatedAt + ", placementSize:" + (placements == null ? 0 : placements.size());
    }
}
