package fensalix.sleep.models.consent;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One agreement to a document revision (terms, privacy policy), kept until it reaches the server.
 */
@Entity(tableName = "Consent")
public class Consent {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    public int id;

    @ColumnInfo(name = "timestamp")
    public Long timestamp;

    @ColumnInfo(name = "revision")
    public int revision;

    @ColumnInfo(name = "doc_name")
    public String docName;

    @ColumnInfo(name = "is_dirty")
    public boolean isDirty;
}
