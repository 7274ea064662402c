/*
 * Checks SleepDatabaseHelper's schema on a raw SQLiteDatabase. Deleting a town must also remove
 * its blocks and their placements, and onUpgrade from 7 to 8 must empty the building-type table
 * while keeping the stored nights.
 */
package fensalix.sleep.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepDatabaseHelperTest
{
    @Test
    public void deletingATownRemovesItsBlocksAndTheirPlacements()
    {
        // Each test builds its own helper and closes it at the end.
        SleepDatabaseHelper helper = new SleepDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues town = new ContentValues();
        town.put("town_id", 1);
        town.put("name", "home");
        db.insertOrThrow(SleepDatabaseHelper.getTownsTableName(), null, town);
        ContentValues block = new ContentValues();
        block.put("block_id", 10);
        block.put("town_id", 1);
        db.insertOrThrow(SleepDatabaseHelper.getTownBlocksTableName(), null, block);
        ContentValues placement = new ContentValues();
        placement.put("block_id", 10);
        db.insertOrThrow(SleepDatabaseHelper.getTownBlockPlacementsTableName(), null, placement);

        // Only the town row is deleted, so the zero counts below must come from the schema
        // removing the dependent rows.
        db.delete(SleepDatabaseHelper.getTownsTableName(), "town_id = ?", new String[]{"1"});

        assertEquals(0, DatabaseUtils.queryNumEntries(db, SleepDatabaseHelper.getTownBlocksTableName()));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, SleepDatabaseHelper.getTownBlockPlacementsTableName()));
        helper.close();
    }

    @Test
    public void upgradeTo8WipesTheTypeCataloguesAndKeepsTheNights()
    {
        SleepDatabaseHelper helper = new SleepDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues type = new ContentValues();
        type.put("type_id", 7);
        db.insertOrThrow(SleepDatabaseHelper.getBuildingTypesTableName(), null, type);
        ContentValues night = new ContentValues();
        night.put("building_type_id", 7);
        db.insertOrThrow(SleepDatabaseHelper.getBuildingsTableName(), null, night);

        // Runs the upgrade directly on the open database rather than through a version change. The
        // type row references the night's building_type_id, and only the type row should go.
        helper.onUpgrade(db, 7, 8);

        assertEquals(0, DatabaseUtils.queryNumEntries(db, SleepDatabaseHelper.getBuildingTypesTableName()));
        assertEquals(1, DatabaseUtils.queryNumEntries(db, SleepDatabaseHelper.getBuildingsTableName()));
        helper.close();
    }
}
