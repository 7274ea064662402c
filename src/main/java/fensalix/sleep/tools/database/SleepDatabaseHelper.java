/*
 * Defines the SQLite schema for the app's local store: eight tables holding buildings with sleep
 * and wake goals and outcomes, catalogues of building, road, block and decoration types, and towns
 * made of blocks that hold placements. SQLiteOpenHelper calls onConfigure before onCreate or
 * onUpgrade, so foreign keys are on before any table is used. onCreate runs every CREATE
 * statement. onUpgrade reruns them and then adds the columns that later versions introduced. Other
 * classes reach the tables through the static name getters.
 */
package fensalix.sleep.tools.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SleepDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "Sleep.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases. A move from
     * 3 to 4 runs only onCreate's statements, so it adds missing tables but no columns.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String BUILDINGS_TABLE_NAME = "Buildings";
    private static final String BUILDINGTYPES_TABLE_NAME = "BuildingTypes";
    private static final String ROADTYPES_TABLE_NAME = "RoadTypes";
    private static final String BLOCKTYPES_TABLE_NAME = "BlockTypes";
    private static final String TOWN_TABLE_NAME = "Towns";
    private static final String TOWNBLOCK_TABLE_NAME = "TownBlocks";
    private static final String TOWNBLOCKPLACEMENT_TABLE_NAME = "TownBlockPlacements";
    private static final String DECORATIONTYPES_TABLE_NAME = "DecorationTypes";

    /**
     * local_id is the primary key here. cheating and holiday_flag come last because onUpgrade also
     * adds them by ALTER TABLE to databases created before they existed.
     */
    private static final String SQL_CREATE_BUILDINGS=
            "CREATE TABLE IF NOT EXISTS "+ BUILDINGS_TABLE_NAME +" " +
                    "(local_id INTEGER PRIMARY KEY,"+
                    "building_id INTEGER,"+
                    "building_type_id INTEGER,"+
                    "sleep_goal_hour INTEGER,"+
                    "sleep_goal_minute INTEGER,"+
                    "wake_goal_hour INTEGER,"+
                    "wake_goal_minute INTEGER,"+
                    "sleep_time INTEGER,"+
                    "wake_time INTEGER,"+
                    "timezone INTEGER,"+
                    "is_success INTEGER,"+
                    "revenue_ratio REAL,"+
                    "is_dirty INTEGER,"+
                    "is_ongoing INTEGER,"+
                    "cheating INTEGER,"+
                    "holiday_flag INTEGER)";

    private static final String SQL_CREATE_BUILDINGTYPES=
            "CREATE TABLE IF NOT EXISTS "+BUILDINGTYPES_TABLE_NAME+
                    " (type_id INTEGER PRIMARY KEY,"+
                    "price INTEGER,"+
                    "revenue INTEGER,"+
                    "chance INTEGER,"+
                    "level INTEGER,"+
                    "image_url TEXT,"+
                    "pattern TEXT,"+
                    "seen INTEGER)";

    private static final String SQL_CREATE_ROADTYPES=
            "CREATE TABLE IF NOT EXISTS "+ROADTYPES_TABLE_NAME+
                    " (type_id INTEGER PRIMARY KEY,"+
                    "price INTEGER,"+
                    "image_url TEXT,"+
                    "sort_key INTEGER)";

    private static final String SQL_CREATE_BLOCKTYPES=
            "CREATE TABLE IF NOT EXISTS "+BLOCKTYPES_TABLE_NAME+
                    " (type_id INTEGER PRIMARY KEY,"+
                    "price INTEGER,"+
                    "image_url TEXT,"+
                    "sort_key INTEGER)";

    /**
     * In this table town_id, not local_id, is the primary key, because TownBlocks points at
     * town_id through its foreign key.
     */
    private static final String SQL_CREATE_TOWN=
            "CREATE TABLE IF NOT EXISTS "+TOWN_TABLE_NAME+
                    " (local_id INTEGER,"+
                    "town_id INTEGER PRIMARY KEY,"+
                    "name TEXT,"+
                    "road_type_id INTEGER,"+
                    "updated_at INTEGER,"+
                    "thumbnail_expired INTEGER,"+
                    "thumbnail_image_url TEXT)";

    /**
     * ON DELETE CASCADE removes a town's blocks when the town row is deleted. Through the
     * TownBlockPlacements cascade, their placements go too. This only happens while foreign keys
     * are enabled in onConfigure.
     */
    private static final String SQL_CREATE_TOWNBLOCK=
            "CREATE TABLE IF NOT EXISTS "+TOWNBLOCK_TABLE_NAME+
                    " (local_id INTEGER,"+
                    "block_id INTEGER PRIMARY KEY,"+
                    "town_id INTEGER REFERENCES "+TOWN_TABLE_NAME+"(town_id) ON DELETE CASCADE,"+
                    "block_type_id INTEGER,"+
                    "updated_at INTEGER,"+
                    "position_x INTEGER,"+
                    "position_y INTEGER)";

    /**
     * Each placement belongs to one block by block_id. Deleting that block deletes the placement
     * row.
     */
    private static final String SQL_CREATE_TOWNBLOCKPLACEMENT=
            "CREATE TABLE IF NOT EXISTS "+TOWNBLOCKPLACEMENT_TABLE_NAME+
                    " (local_id INTEGER PRIMARY KEY,"+
                    "placement_id INTEGER,"+
                    "block_id INTEGER REFERENCES "+TOWNBLOCK_TABLE_NAME+"(block_id) ON DELETE CASCADE,"+
                    "placeable_type TEXT,"+
                    "placeable_type_id INTEGER,"+
                    "is_flipped INTEGER,"+
                    "updated_at INTEGER,"+
                    "position_x INTEGER,"+
                    "position_y INTEGER)";

    private static final String SQL_CREATE_DECORATIONTYPES=
            "CREATE TABLE IF NOT EXISTS "+DECORATIONTYPES_TABLE_NAME+
                    " (type_id INTEGER PRIMARY KEY,"+
                    "price INTEGER,"+
                    "sort_key INTEGER,"+
                    "type_group INTEGER,"+
                    "image_url TEXT,"+
                    "pattern TEXT,"+
                    "seen INTEGER)";

    public SleepDatabaseHelper(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // SQLite leaves foreign key enforcement off on each new connection. Turning it on here
        // applies it to every connection this helper opens, which the cascading deletes depend on.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Parent tables are created before the tables that reference them: Towns, then TownBlocks,
        // then TownBlockPlacements.
        db.execSQL(SQL_CREATE_BUILDINGS);
        db.execSQL(SQL_CREATE_BUILDINGTYPES);
        db.execSQL(SQL_CREATE_ROADTYPES);
        db.execSQL(SQL_CREATE_BLOCKTYPES);
        db.execSQL(SQL_CREATE_TOWN);
        db.execSQL(SQL_CREATE_TOWNBLOCK);
        db.execSQL(SQL_CREATE_TOWNBLOCKPLACEMENT);
        db.execSQL(SQL_CREATE_DECORATIONTYPES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement uses IF NOT EXISTS, so rerunning onCreate only adds tables missing from
        // an older database and leaves existing tables and rows untouched.
        onCreate(db);
        // Each step runs when the upgrade spans its version. Going from 1 to 4 runs both ALTERs,
        // from 2 to 4 only the holiday_flag one, and from 3 to 4 neither.
        if (oldVersion <= 1 && newVersion >= 2) {
            db.execSQL("ALTER TABLE "+BUILDINGS_TABLE_NAME+" ADD COLUMN cheating INTEGER;");
        }
        if (oldVersion <= 2 && newVersion >= 3) {
            db.execSQL("ALTER TABLE "+BUILDINGS_TABLE_NAME+" ADD COLUMN holiday_flag INTEGER;");
        }
    }

    /**
     * Static getters let other classes build queries against these tables without reaching the
     * private constants.
     */
    public static String getBuildingsTableName() {
        return BUILDINGS_TABLE_NAME;
    }
    public static String getBuildingTypesTableName() {
        return BUILDINGTYPES_TABLE_NAME;
    }
    public static String getDecorationtypesTableName() {
        return DECORATIONTYPES_TABLE_NAME;
    }
    public static String getRoadtypesTableName() {
        return ROADTYPES_TABLE_NAME;
    }
    public static String getBlocktypesTableName() {
        return BLOCKTYPES_TABLE_NAME;
    }
    public static String getTownTableName() {
        return TOWN_TABLE_NAME;
    }
    public static String getTownblockTableName() {
        return  TOWNBLOCK_TABLE_NAME;
    }
    public static String getTownblockplacementTableName() {
        return TOWNBLOCKPLACEMENT_TABLE_NAME;
    }
}
