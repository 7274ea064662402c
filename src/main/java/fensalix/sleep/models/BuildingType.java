package fensalix.sleep.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import fensalix.sleep.constants.Pattern;

/**
 * One building type of the catalogue, from the server's building_types.json and the BuildingTypes
 * table. The image is the address of its picture.
 */
public class BuildingType {
    @SerializedName("gid") private int gid;
    @SerializedName("price") private int price;
    @SerializedName("revenue") private int revenue;
    @SerializedName("chance") private int chance;
    @SerializedName("level") private int level;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("pattern") private String pattern;
    private transient long imageTimestamp;
    private transient boolean seen;

    public BuildingType(Cursor cursor) {
        gid = cursor.getInt(cursor.getColumnIndexOrThrow("type_id"));
        price = cursor.getInt(cursor.getColumnIndexOrThrow("price"));
        revenue = cursor.getInt(cursor.getColumnIndexOrThrow("revenue"));
        chance = cursor.getInt(cursor.getColumnIndexOrThrow("chance"));
        level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
        imageTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("image_timestamp"));
        pattern = cursor.getString(cursor.getColumnIndexOrThrow("pattern"));
        seen = cursor.getInt(cursor.getColumnIndexOrThrow("seen")) != 0;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("type_id", gid);
        cv.put("price", price);
        cv.put("revenue", revenue);
        cv.put("chance", chance);
        cv.put("level", level);
        cv.put("image_url", imageUrl);
        cv.put("image_timestamp", imageTimestamp);
        cv.put("pattern", pattern);
        cv.put("seen", seen);
        return cv;
    }

    /**
     * The picture's address, as the callers of getImageUrl parse it.
     */
    public Uri getImageUri(Context context) {
        return Uri.parse(imageUrl);
    }

    /**
     * The footprint named by the catalogue (such as "p2x2"), or null when it names none.
     */
    public Pattern getPattern() {
        try {
            return Pattern.valueOf(pattern);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Whether the user has built this type at least once.
     */
    public boolean isUnlocked() {
        return Building.hasBuilt(gid);
    }

    public int getGid() { return gid; }
    public int getId() { return gid; }
    public String getImageUrl() { return imageUrl; }
    public int getLevel() { return level; }
    public int getChance() { return chance; }
    public boolean isSeen() { return seen; }
    public void setSeen(boolean seen) { this.seen = seen; }
}
