package fensalix.sleep.database.Dao;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * The ConsentDao of a ConsentDatabase, in the form Room generates.
 */
public final class ConsentDao_Impl implements ConsentDao {
    private final RoomDatabase __db;

    public ConsentDao_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
