/*
 * Creates and upgrades Sleep.db at schema version 8, holding buildings, towns, their blocks and
 * placements, wonders, and the type tables they point to. onCreate builds every table with IF NOT
 * EXISTS, and onUpgrade first alters the existing tables step by step and then calls onCreate to
 * add any table that is still missing. A new column therefore has to appear both in onCreate and
 * as an ALTER step. Table names come from the static getters, which both paths share, and foreign
 * keys are switched on for every connection.
 */
package fensalix.sleep.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.TimeZone;

public class SleepDatabaseHelper extends SQLiteOpenHelper
{

    public SleepDatabaseHelper(Context context)
    {
        // The 8 is the schema version: raising it makes SQLiteOpenHelper call onUpgrade with the
        // old and new numbers on the next open.
        super(context, "Sleep.db", null, 8);
    }

    @Override
    public void onConfigure(SQLiteDatabase db)
    {
        super.onConfigure(db);
        // Enabled on every connection because SQLite leaves foreign keys off by default, and the
        // ON DELETE CASCADE clauses below need them: deleting a town then removes its TownBlocks
        // rows, and those remove their TownBlockPlacements rows.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // ver 1
        String createBuildingTableCommand = String.format(
                "CREATE TABLE IF NOT EXISTS %1$s (" +
                        "local_id INTEGER PRIMARY KEY," +
                        "building_id INTEGER," +
                        "building_type_id INTEGER," +
                        "sleep_goal_hour INTEGER," +
                        "sleep_goal_minute INTEGER," +
                        "wake_goal_hour INTEGER," +
                        "wake_goal_minute INTEGER," +
                        "sleep_time INTEGER," +
                        "wake_time INTEGER," +
                        "timezone INTEGER," +
                        "timezone2 INTEGER," + // ver 5
                        "is_success INTEGER," +
                        "revenue_ratio REAL," +
                        "is_dirty INTEGER," +
                        "is_ongoing INTEGER," +
                        "cheating INTEGER," + // ver 2
                        "holiday_flag INTEGER" + // ver 3
                        ")",
                getBuildingsTableName());
        // IF NOT EXISTS matters because onUpgrade calls onCreate on a file that already has
        // tables; a table that exists is left as it is, so new columns on it come only from the
        // ALTER steps.
        db.execSQL(createBuildingTableCommand);

        String createBuildingTypeTableCommand = String.format(
                "CREATE TABLE IF NOT EXISTS %1$s (" +
                        "type_id INTEGER PRIMARY KEY," +
                        "price INTEGER," +
                        "revenue INTEGER," +
                        "chance INTEGER," +
                        "level INTEGER," +
                        "image_url TEXT," +
                        "image_timestamp INTEGER," + // ver 8
                        "pattern TEXT," +
                        "seen INTEGER" +
                        ")",
                getBuildingTypesTableName());
        db.execSQL(createBuildingTypeTableCommand);

        String createRoadTypeTableCommand = String.format(
                "CREATE TABLE IF NOT EXISTS %1$s (" +
                        "type_id INTEGER PRIMARY KEY," +
                        "price INTEGER," +
                        "image_url TEXT," +
                        "sort_key INTEGER" +
                        ")",
                getBlockTypesTableName());
        db.execSQL(createRoadTypeTableCommand);

        String createTownTableCommand = String.format(
                "CREATE TABLE IF NOT EXISTS %1$s (" +
                        "local_id INTEGER," +
                        "town_id INTEGER PRIMARY KEY," +
                        "name TEXT," +
                        "road_type_id INTEGER," +
                        "updated_at INTEGER,"+
                        "thumbnail_expired INTEGER,"+
                        "thumbnail_image_url TEXT" +
                        ")",
                getTownsTableName());
        db.execSQL(createTownTableCommand);

        // The REFERENCES targets are written as the literal names Towns and TownBlocks, not
        // through the getters, so renaming either table needs a change here too.
        String createRoadTableCommand = String.format(
                "CREATE TABLE IF NOT EXISTS %1$s (" +
                        "local_id INTEGER," +
                        "block_id INTEGER PRIMARY KEY," +
                        "town_id INTEGER REFERENCES Towns(town_id) ON DELETE CASCADE," +
                        "block_type_id INTEGER," +
                        "blockable_type TEXT," + // ver 6
                        "blockable_gid INTEGER," + // ver 6
                        "updated_at INTEGER,"+
                        "position_x INTEGER," +
                        "position_y INTEGER" +
                        ")",
                getTownBlocksTableName());
        db.execSQL(createRoadTableCommand);

        String createBuildingPositionTableCommand = String.format(
                "CREATE TABLE IF NOT EXISTS %1$s (" +
                        "local_id INTEGER PRIMARY KEY," +
                        "placement_id INTEGER," +
                        "block_id INTEGER REFERENCES TownBlocks(block_id) ON DELETE CASCADE," +
                        "placeable_type TEXT," +
                        "placeable_type_id INTEGER," +
                        "is_flipped INTEGER," +
                        "updated_at INTEGER,"+
                        "position_x INTEGER," +
                        "position_y INTEGER" +
                        ")",
                getTownBlockPlacementsTableName());
        db.execSQL(createBuildingPositionTableCommand);

        String createDecorationTypeTableCommand = String.format(
                "CREATE TABLE IF NOT EXISTS %1$s (" +
                        "type_id INTEGER PRIMARY KEY," +
                        "price INTEGER," +
                        "sort_key INTEGER," +
                        "type_group INTEGER," +
                        "image_url TEXT," +
                        "image_timestamp INTEGER," + // ver 8
                        "pattern TEXT," +
                        "seen INTEGER" +
                        ")",
                getDecorationTypesTableName());
        db.execSQL(createDecorationTypeTableCommand);

        String createWonderTableCommand = String.format(
                "CREATE TABLE IF NOT EXISTS %1$s (" +
                        "local_id INTEGER PRIMARY KEY," +
                        "wonder_id INTEGER," +
                        "circle_id INTEGER," +
                        "circle_title TEXT," +
                        "sleep_goal_hour INTEGER," +
                        "sleep_goal_minute INTEGER," +
                        "sleep_goal_timezone INTEGER," +
                        "wake_goal_hour INTEGER," +
                        "wake_goal_minute INTEGER," +
                        "wake_goal_timezone INTEGER," +
                        "wonder_type_gid INTEGER," +
                        "created_at INTEGER," +
                        "completed_at INTEGER" +
                        ")",
                getWondersTableName());
        db.execSQL(createWonderTableCommand);

        String createWonderTypeTableCommand = String.format(
                "CREATE TABLE IF NOT EXISTS %1$s (" +
                        "type_id INTEGER PRIMARY KEY," +
                        "pattern_x INTEGER," +
                        "pattern_y INTEGER," +
                        "base_image_url TEXT," +
                        "image_timestamp INTEGER," + // ver 8
                        "phases INTEGER" +
                        ")",
                getWonderTypesTableName());
        db.execSQL(createWonderTypeTableCommand);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // ver 1 -> 2
        if(oldVersion <= 1 && newVersion >= 2)
        {
            String upgradeVersion2BuildingTableCommand = String.format("ALTER TABLE %1$s ADD COLUMN cheating INTEGER;", SleepDatabaseHelper.getBuildingsTableName());
            db.execSQL(upgradeVersion2BuildingTableCommand);
        }

        // ver 2 -> 3
        if(oldVersion <= 2 && newVersion >= 3)
        {
            String upgradeVersion3BuildingTableCommand = String.format("ALTER TABLE %1$s ADD COLUMN holiday_flag INTEGER;", SleepDatabaseHelper.getBuildingsTableName());
            db.execSQL(upgradeVersion3BuildingTableCommand);
        }

        // ver 4 -> 5
        if(oldVersion <= 4 && newVersion >= 5)
        {
            // The offset in milliseconds is divided down to minutes, so a device at UTC+9 gets
            // 32400000 / 60000 = 540. That value becomes the column default, so every existing
            // building row gets the offset in force at upgrade time.
            int timezoneInMins = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000);
            String upgradeVersion4BuildingTableCommand = String.format("ALTER TABLE %1$s ADD COLUMN timezone2 INTEGER DEFAULT ", SleepDatabaseHelper.getBuildingsTableName()) + timezoneInMins + ";";
            db.execSQL(upgradeVersion4BuildingTableCommand);
        }

        // ver 5 -> 6
        if(oldVersion <= 5 && newVersion >= 6)
        {
            // add new columns into TownBlocks table
            String addTypeCommand = String.format("ALTER TABLE %1$s ADD COLUMN blockable_type TEXT;", SleepDatabaseHelper.getTownBlocksTableName());
            db.execSQL(addTypeCommand);

            // add new columns into TownBlocks table
            String addGidCommand = String.format("ALTER TABLE %1$s ADD COLUMN blockable_gid INTEGER;", SleepDatabaseHelper.getTownBlocksTableName());
            db.execSQL(addGidCommand);
        }

        // ver 6 -> 7
        if(oldVersion <= 6 && newVersion >= 7)
        {
            ContentValues cv = new ContentValues();
            cv.put("updated_at", 0);
            // A null where clause matches every row, so each town's updated_at is set to 0.
            db.update(SleepDatabaseHelper.getTownsTableName(), cv, null, null);
        }

        // ver 7 -> 8
        if(oldVersion <= 7 && newVersion >= 8)
        {
            // (1) Wipe all BuildingTypes, DecorationTypes, WonderTypes
            try {
                // Each delete and each ALTER below has its own try block, so a failure in one,
                // such as a missing table or a column that already exists, does not stop the
                // others. A table missing here is then created by the final onCreate call with
                // image_timestamp already in it.
                db.delete(SleepDatabaseHelper.getBuildingTypesTableName(), null, null);
            } catch (Exception ex)
            {

            }

            try {
                db.delete(SleepDatabaseHelper.getDecorationTypesTableName(), null, null);
            } catch (Exception ex)
            {

            }

            try {
                db.delete(SleepDatabaseHelper.getWonderTypesTableName(), null, null);
            } catch (Exception ex)
            {

            }

            // (2) Add new column "image_timestamp" for BuildingTypes, WonderTypes, DecorationTypes
            try {
                // The DEFAULT fills image_timestamp in every existing row; the type tables were
                // emptied just above, so it mostly applies to rows inserted later without a value.
                String addTypeCommand = String.format("ALTER TABLE %1$s ADD COLUMN image_timestamp INTEGER DEFAULT 1675134723458;", SleepDatabaseHelper.getBuildingTypesTableName());
                db.execSQL(addTypeCommand);
            } catch (Exception ex)
            {

            }

            try
            {
                String addTypeCommand = String.format("ALTER TABLE %1$s ADD COLUMN image_timestamp INTEGER DEFAULT 1675134723458;", SleepDatabaseHelper.getWonderTypesTableName());
                db.execSQL(addTypeCommand);
            } catch (Exception e)
            {

            }
            try
            {
                String addTypeCommand = String.format("ALTER TABLE %1$s ADD COLUMN image_timestamp INTEGER DEFAULT 1675134723458;", SleepDatabaseHelper.getDecorationTypesTableName());
                db.execSQL(addTypeCommand);
            } catch (Exception e)
            {

            }
        }

        // add new table
        onCreate(db);
    }

    /**
     * onCreate and onUpgrade both take table names from these getters, so a rename here reaches
     * every statement built from them.
     */
    public static String getBuildingsTableName() {
        return "Buildings";
    }

    public static String getBuildingTypesTableName()
    {
        return "BuildingTypes";
    }

    public static String getBlockTypesTableName()
    {
        return "BlockTypes";
    }

    public static String getTownsTableName()
    {
        return "Towns";
    }

    public static String getTownBlocksTableName()
    {
        return "TownBlocks";
    }

    public static String getTownBlockPlacementsTableName()
    {
        return "TownBlockPlacements";
    }

    public static String getDecorationTypesTableName()
    {
        return "DecorationTypes";
    }

    public static String getWondersTableName()
    {
        return "Wonders";
    }

    public static String getWonderTypesTableName()
    {
        return "WonderTypes";
    }
}
