/*
 * Shares one writable Sleep.db connection across callers with a reference count: each openDatabase
 * must be matched by one closeDatabase, and the connection closes only when the count falls to
 * zero.
 */
package fensalix.sleep.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

import fensalix.sleep.applications.SleepApp;

public class SleepDatabase {
    /**
     * Built when the class loads, so SleepApp must already provide its context by then.
     */
    private static SleepDatabaseHelper helper = new SleepDatabaseHelper(SleepApp.Companion.getContext());
    private static SQLiteDatabase database;
    private static final Object lock = new Object();
    private static AtomicInteger referenceCount = new AtomicInteger(0);

    public static void closeDatabase()
    {
        synchronized (lock)
        {
            // Close only when the last user releases the database
            if(referenceCount.decrementAndGet() <= 0)
            {
                database.close();
            }
        }
    }

    public static SQLiteDatabase openDatabase()
    {
        synchronized (lock)
        {
            // Example: the first open moves the count from 0 to 1 and opens; a second open sees 1
            // and reuses the connection; the two closes take it to 1 and then 0, and only the
            // second closes. A null database also forces a fresh open.
            if(referenceCount.getAndIncrement() <= 0 || database == null)
            {
                database = helper.getWritableDatabase();
            }
        }
        return database;
    }
}
