/*
 * Implements ConsentDatabase on top of Room: it creates the single Consent table, checks a stored
 * table against the expected columns, and returns one lazily built ConsentDao_Impl bound to this
 * database. RoomOpenHelper calls the delegate below while opening the file: createAllTables and
 * onCreate for a new file, dropAllTables when a destructive migration runs, and onOpen, which
 * hands the live connection to the invalidation tracker so observers of Consent hear of changes.
 * clearAllTables empties the table and compacts the file.
 */
package fensalix.sleep.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fensalix.sleep.database.Dao.ConsentDao;
import fensalix.sleep.database.Dao.ConsentDao_Impl;

public final class ConsentDatabase_Impl
        extends
        ConsentDatabase
{
    /**
     * Volatile so a DAO published by one thread is seen fully built by others that skip the lock
     * below.
     */
    private volatile ConsentDao consentDaoCache;

    @Override
    public ConsentDao getConsentDao()
    {
        // Fast path without locking once the DAO exists.
        if(consentDaoCache != null)
        {
            return consentDaoCache;
        }

        synchronized (this)
        {
            // Checked again under the lock because another thread may have built the DAO while
            // this one waited, which keeps it to one instance.
            if(consentDaoCache == null)
            {
                consentDaoCache = new ConsentDao_Impl(this);
            }
            return consentDaoCache;
        }
    }

    @Override
    public void clearAllTables()
    {
        // Room throws here when called on the main thread, since the delete, checkpoint and VACUUM
        // below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the delete throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally block rolls the delete back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Consent`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint copies write-ahead log pages into the main file; VACUUM then rebuilds
            // the file to give back freed space, and it runs only outside a transaction because
            // SQLite refuses VACUUM inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker()
    {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only the Consent table is watched; the two empty maps mean there are no shadow tables or
        // views to map onto it.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Consent");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration configuration)
    {
        // The 1 passed to Delegate is the schema version and must equal the version in the
        // @Database annotation of ConsentDatabase.
        final androidx.room.RoomOpenHelper _openHelper = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db)
            {
                // This statement, the columns in onValidateSchema and the Consent entity must
                // agree: id, revision and is_dirty are NOT NULL, while timestamp and doc_name may
                // be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Consent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER, `revision` INTEGER NOT NULL, `doc_name` TEXT, `is_dirty` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored hash is the same string passed as the identity hash after the
                // delegate, and Room compares the two when the file is opened.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eebdf34d606f90e4093d9571ba096b62')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db)
            {
                // Runs when a destructive migration replaces the table, and each registered
                // callback is then told through onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `Consent`");
                if (mCallbacks != null)
                {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++)
                    {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db)
            {
                if (mCallbacks != null)
                {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++)
                    {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db)
            {
                // The connection is stored before the tracker is set up and before callbacks run,
                // so both work with the open database.
                ConsentDatabase_Impl.this.mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null)
                {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++)
                    {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db)
            {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db)
            {
                // Removes any FTS sync triggers left in the file after migrations.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db)
            {
                final HashMap<String, TableInfo.Column> _columnsConsent = new HashMap<String, TableInfo.Column>(5);
                // The Column arguments are name, SQL type, not-null flag and primary-key position;
                // only id has position 1, every other column 0.
                _columnsConsent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsConsent.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", false, 0, null, 1));
                _columnsConsent.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, null, 1));
                _columnsConsent.put("doc_name", new TableInfo.Column("doc_name", "TEXT", false, 0, null, 1));
                _columnsConsent.put("is_dirty", new TableInfo.Column("is_dirty", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysConsent = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesConsent = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoConsent = new TableInfo("Consent", _columnsConsent, _foreignKeysConsent, _indicesConsent);
                // Reads the table as it really exists in the file; any difference in columns, keys
                // or indices returns a failed result whose text shows the expected and found
                // layouts.
                final androidx.room.util.TableInfo _existingConsent = TableInfo.read(_db, "Consent");
                if (!_infoConsent.equals(_existingConsent))
                {
                    return new androidx.room.RoomOpenHelper.ValidationResult(false, "Consent(fensalix.sleep.models.consent.Consent).\n"
                            + " Expected:\n" + _infoConsent + "\n"
                            + " Found:\n" + _existingConsent);
                }
                return new androidx.room.RoomOpenHelper.ValidationResult(true, null);
            }
        }, "eebdf34d606f90e4093d9571ba096b62", "4d820dc46065a08a02000b33aa9f7f82");
        // RoomOpenHelper is the open callback, so the file's create, upgrade and open events reach
        // the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs)
    {
        // No automatic migrations exist, so the list is empty.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs()
    {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters()
    {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Tells Room which converters ConsentDao needs so it can check they are supplied when the
        // database is built.
        _typeConvertersMap.put(ConsentDao.class, ConsentDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
