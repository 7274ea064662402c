/*
 * Tests Building's storage. One test covers the lifecycle of saving, finishing and failing nights
 * and what each query then returns. The others check how goals are placed on the calendar and what
 * the CSV export holds. The table is emptied around every test.
 */
package fensalix.sleep.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildingTest {
    /** Also after: the database outlives a test, and a later screen would find these nights. */
    @Before
    @After
    public void emptyTable() {
        Building.deleteAll();
    }

    /**
     * Dates fall in one fixed month, in local time with milliseconds zeroed, so Date equality is
     * exact.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void aNightIsStoredFinishedFailedAndCounted() {
        // A saved night without an end is current, and countAll leaves it out, which is why the
        // count is 0.
        Building kept = new Building(7, 23, 0, 7, 0, at(1, 22, 50), null);
        kept.save();
        assertEquals(kept.getStartTime(), Building.loadCurrent().getStartTime());
        assertEquals(0, Building.countAll());

        // Once finished, a night is no longer current.
        Building.loadCurrent().finish(at(2, 7, 1));
        assertNull(Building.loadCurrent());

        Building broken = new Building(9, 23, 0, 7, 0, at(2, 23, 5), null);
        broken.save();
        // getOngoing returns the unfinished second night, and markFailed ends it as a failure.
        Building.getOngoing().markFailed();

        assertEquals(2, Building.countAll());
        List<Building> all = Building.loadAllBuildings();
        // The list is in save order here, with the finished night a success and the failed one
        // not.
        assertTrue(all.get(0).isSuccess());
        assertFalse(all.get(1).isSuccess());
        // Neither night has been synced, so both are listed as unsynced.
        assertEquals(2, Building.getUnsyncedBuildings().size());
    }

    @Test
    public void wakeGoalIsTheMorningAfterTheBedtimeGoal() {
        // A night started at 00:10 on day 2 with a 23:30 bedtime places that goal on day 1 at
        // 23:30 and the 07:00 wake goal on day 2.
        Building b = new Building(7, 23, 30, 7, 0, at(2, 0, 10), null);
        assertEquals(at(1, 23, 30), b.getBedtimeGoal());
        assertEquals(at(2, 7, 0), b.getWakeGoal());
    }

    @Test
    public void buildingsExportAsCsv() throws Exception {
        Building b = new Building(12, 22, 0, 6, 30, at(3, 21, 55), null);
        b.save();
        b.finish(at(4, 6, 35));

        File csv = Building.createCsvFile();

        List<String> lines = Files.readAllLines(csv.toPath());
        // A header line plus one row per night.
        assertEquals(2, lines.size());
        // The columns are type, bedtime goal, wake goal, start, end and success.
        assertEquals("12,22:00,06:30,2026-03-03 21:55,2026-03-04 06:35,true", lines.get(1));
    }
}
