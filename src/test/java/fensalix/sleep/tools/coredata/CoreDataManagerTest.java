/*
 * Checks the app's preference stores in three ways. Values set through the two data managers must
 * be read back after CoreDataManager.init runs again. A version-1 store that holds the default
 * sleep time as epoch milliseconds must be read as a time of day. Cloud-config values saved as
 * text must be read as a boolean and an int. The second test writes straight into the
 * SharedPreferences file tray_SUDataManager and marks it version 1, so the new SUDataManager has
 * to handle the older form.
 */
package fensalix.sleep.tools.coredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fensalix.sleep.activities.setting.ShakeDifficulty;
import fensalix.sleep.constants.CCKeys;
import fensalix.utils.stuserdefaults.UserDefault;

@RunWith(RobolectricTestRunner.class)
public class CoreDataManagerTest {
    @Test
    public void settingsSurviveARestart() {
        Application app = RuntimeEnvironment.getApplication();
        CoreDataManager.init(app);
        CoreDataManager.getSfDataManager().setShakeDifficulty(ShakeDifficulty.hard);
        CoreDataManager.getSuDataManager().setAlarm(1, 6, 45);
        CoreDataManager.getSuDataManager().addShownAchievements(3);
        // Adding achievement 3 twice must leave one entry, as the singleton set asserted below
        // shows.
        CoreDataManager.getSuDataManager().addShownAchievements(3);

        // A second init acts as a restart, and every read below goes through the managers it sets
        // up.
        CoreDataManager.init(app);

        assertEquals(ShakeDifficulty.hard, CoreDataManager.getSfDataManager().getShakingDifficulty());
        assertEquals(6, CoreDataManager.getSuDataManager().getAlarmHour());
        assertEquals(45, CoreDataManager.getSuDataManager().getAlarmMinute());
        assertEquals(Collections.singleton(3), CoreDataManager.getSuDataManager().getShownAchievements());
    }

    @Test
    public void version1DefaultTimesInMillisBecomeMinutesOfTheDay() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the hour and minute count: 23:30 on a fixed day must come back as hour 23 and
        // minute 30.
        Calendar bed = Calendar.getInstance();
        bed.set(2020, Calendar.JANUARY, 1, 23, 30, 0);
        // A commit rather than apply writes synchronously, so the data is on disk before the
        // manager is built.
        app.getSharedPreferences("tray_SUDataManager", Context.MODE_PRIVATE).edit()
                .putInt("__tray_version", 1)
                .putString("default-sleep-time", String.valueOf(bed.getTimeInMillis()))
                .commit();

        SUDataManager manager = new SUDataManager(app);

        assertEquals(23, manager.getDefaultSleepTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(30, manager.getDefaultSleepTime().get(Calendar.MINUTE));
        // No wake time was stored, so 7 is the hour the manager falls back to.
        assertEquals(7, manager.getDefaultWakeTime().get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void cloudConfigStoredAsTextIsReadAsBooleanAndInt() {
        Application app = RuntimeEnvironment.getApplication();
        UserDefault.Companion.putString(app, CCKeys.maintenance_in_progress.name(), "true");
        UserDefault.Companion.putString(app, CCKeys.build_number.name(), "30500000");

        assertTrue(UserDefault.Companion.getBoolean(app, CCKeys.maintenance_in_progress.name(), false));
        // The default 30400000 differs from the stored text, so the assertion fails if "30500000"
        // is not parsed.
        assertEquals(30500000, UserDefault.Companion.getInt(app, CCKeys.build_number.name(), 30400000));
    }
}
