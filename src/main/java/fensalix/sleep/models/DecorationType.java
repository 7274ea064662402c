/*
 * Holds one decoration type as both a Gson model and a database row. The cursor constructor reads
 * every column, toContentValues writes the same columns back, and getPattern turns the stored
 * pattern string into a Pattern constant. The image timestamp and seen flag are transient, so Gson
 * neither reads nor writes them and they live only in the table.
 */
package fensalix.sleep.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

import fensalix.sleep.constants.Pattern;

/**
 * One decoration type of the catalogue, from the server and the DecorationTypes table.
 */
public class DecorationType {
    @SerializedName("gid") private int gid;
    @SerializedName("price") private int price;
    @SerializedName("sort_key") private int sortKey;
    @SerializedName("type_group") private int typeGroup;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("pattern") private String pattern;
    private transient long imageTimestamp;
    private transient boolean seen;

    /**
     * The cursor must already sit on a row, and getColumnIndexOrThrow throws
     * IllegalArgumentException when any of these columns is missing.
     */
    public DecorationType(Cursor cursor) {
        gid = cursor.getInt(cursor.getColumnIndexOrThrow("type_id"));
        price = cursor.getInt(cursor.getColumnIndexOrThrow("price"));
        sortKey = cursor.getInt(cursor.getColumnIndexOrThrow("sort_key"));
        typeGroup = cursor.getInt(cursor.getColumnIndexOrThrow("type_group"));
        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("image_url"));
        imageTimestamp = cursor.getLong(cursor.getColumnIndexOrThrow("image_timestamp"));
        pattern = cursor.getString(cursor.getColumnIndexOrThrow("pattern"));
        seen = cursor.getInt(cursor.getColumnIndexOrThrow("seen")) != 0;
    }

    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // The gid is stored under type_id, the column the cursor constructor reads back, so a row
        // saved here loads into the same fields.
        cv.put("type_id", gid);
        cv.put("price", price);
        cv.put("sort_key", sortKey);
        cv.put("type_group", typeGroup);
        cv.put("image_url", imageUrl);
        cv.put("image_timestamp", imageTimestamp);
        cv.put("pattern", pattern);
        cv.put("seen", seen);
        return cv;
    }

    public Pattern getPattern() {
        // valueOf throws on a null string and on one that matches no constant, and both cases
        // return null.
        try {
            return Pattern.valueOf(pattern);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getId() { return gid; }
    public String getImageUrl() { return imageUrl; }
    public void setSeen(boolean seen) { this.seen = seen; }
}
