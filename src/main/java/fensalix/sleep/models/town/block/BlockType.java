/*
 * Describes a kind of block, read from the block types table in SQLite or from JSON through Gson,
 * whose keys differ from the column names (gid is stored as type_id). The static finders and the
 * write methods each open the database, run one statement and close it again.
 */
package fensalix.sleep.models.town.block;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.database.SleepDatabase;
import fensalix.sleep.database.SleepDatabaseHelper;

public class BlockType {
    @SerializedName("gid") private int typeId;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("sort_key") private int sortKey;
    @SerializedName("price") private int price;

    /**
     * Find a BlockType by id.
     * @param typeId the id of this BlockType.
     * @return specific BlockType or null if not found.
     */
    public static BlockType findById(int typeId){
        // Only the first matching row is read; no match leaves blockType null.
        Cursor cursor = SleepDatabase.openDatabase().rawQuery("SELECT * FROM " +
                        SleepDatabaseHelper.getBlockTypesTableName() + " WHERE type_id = ? LIMIT 1",
                new String[]{String.valueOf(typeId)});
        BlockType blockType = null;
        if(cursor.moveToNext()) blockType = new BlockType(cursor);
        cursor.close();
        SleepDatabase.closeDatabase();
        return blockType;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter.
     */
    public BlockType(Cursor cursor) {
        typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
        imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
        sortKey = cursor.getInt(cursor.getColumnIndex("sort_key"));
        price = cursor.getInt(cursor.getColumnIndex("price"));
    }

    /**
     * Sets only the id; the image URL stays null and sort key and price stay 0.
     */
    public BlockType(int typeId) {
        this.typeId = typeId;
    }

    public static List<BlockType> getAll(){
        SQLiteDatabase db = SleepDatabase.openDatabase();
        List<BlockType> blockTypes = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM " +
                SleepDatabaseHelper.getBlockTypesTableName() +
                " ORDER BY sort_key ASC, type_id ASC", null);
        while(cursor.moveToNext()){
            blockTypes.add(new BlockType(cursor));
        }
        // An empty table still yields one entry, a bare type with id 1.
        if(blockTypes.isEmpty()){
            blockTypes.add(new BlockType(1));
        }
        cursor.close();
        SleepDatabase.closeDatabase();
        return blockTypes;
    }

    public void save(){
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("type_id", typeId);
        values.put("image_url", imageUrl);
        values.put("sort_key", sortKey);
        values.put("price", price);
        // Writes all four columns including type_id, which update leaves out.
        db.insert(SleepDatabaseHelper.getBlockTypesTableName(), null, values);
        SleepDatabase.closeDatabase();
    }

    public int update() {
        SQLiteDatabase db = SleepDatabase.openDatabase();
        ContentValues values = new ContentValues();
        values.put("image_url", imageUrl);
        values.put("sort_key", sortKey);
        values.put("price", price);
        // type_id selects the row and is not itself changed; the result is the number of rows
        // updated, 0 when no row has this id.
        int returnValue = db.update(SleepDatabaseHelper.getBlockTypesTableName(), values, "type_id = ?",
                new String[]{String.valueOf(typeId)});
        SleepDatabase.closeDatabase();
        return returnValue;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPrice() {
        return price;
    }

    public int getTypeId() {
        return typeId;
    }

    @Override
    public String toString() {
        return "BlockType" + "[ " + typeId + " ]=> imageUrl:" + imageUrl +", sortKey:" + sortKey + ", price:" + price;
    }
}
