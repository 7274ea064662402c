/*
 * Keeps one process-wide Room database for Consent rows in a fixed file and hands out its
 * ConsentDao, so callers reach the DAO through getInstance.
 */
package fensalix.sleep.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import fensalix.sleep.database.Dao.ConsentDao;
import fensalix.sleep.models.consent.Consent;

@Database(entities = {Consent.class}, version = 1)
@TypeConverters
public abstract class ConsentDatabase extends RoomDatabase {

    private static volatile ConsentDatabase instance;
    private static final Object lock = new Object();

    public static ConsentDatabase getInstance(Context context) {
        // Every call takes the lock, so threads racing on first use still build only one database,
        // and later calls just return the stored one.
        synchronized (lock) {
            if (instance == null) {
                // Holds the application context rather than the caller's; on a version change with
                // no migration, fallbackToDestructiveMigration drops and recreates the tables and
                // loses their rows.
                instance = Room
                        .databaseBuilder(
                                context.getApplicationContext(),
                                ConsentDatabase.class,
                                "fensalix_forest_consent.db"
                        )
                        .fallbackToDestructiveMigration()
                        .build();
            }
        }
        return instance;
    }

    public abstract ConsentDao getConsentDao();

}
