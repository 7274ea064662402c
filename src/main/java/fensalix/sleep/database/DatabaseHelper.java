package fensalix.sleep.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * The shared Sleep.db handle of SleepDatabase; each getDatabase is paired with one close.
 */
public class DatabaseHelper {
    public static SQLiteDatabase getDatabase() {
        return SleepDatabase.openDatabase();
    }

    public static void close() {
        SleepDatabase.closeDatabase();
    }
}
