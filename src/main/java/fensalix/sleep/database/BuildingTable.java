package fensalix.sleep.database;

/**
 * The Buildings table of Sleep.db, as SleepDatabaseHelper creates it.
 */
public class BuildingTable {
    public static String getName() {
        return SleepDatabaseHelper.getBuildingsTableName();
    }
}
