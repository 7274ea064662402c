package fensalix.sleep.tools.coredata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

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
        CoreDataManager.getSuDataManager().addShownAchievements(3);

        CoreDataManager.init(app);

        assertEquals(ShakeDifficulty.hard, CoreDataManager.getSfDataManager().getShakingDifficulty());
        assertEquals(6, CoreDataManager.getSuDataManager().getAlarmHour());
        assertEquals(45, CoreDataManager.getSuDataManager().getAlarmMinute());
        assertEquals(Collections.singleton(3), CoreDataManager.getSuDataManager().getShownAchievements());
    }

    @Test
    public void cloudConfigStoredAsTextIsReadAsBooleanAndInt() {
        Application app = RuntimeEnvironment.getApplication();
        UserDefault.Companion.putString(app, CCKeys.maintenance_in_progress.name(), "true");
        UserDefault.Companion.putString(app, CCKeys.build_number.name(), "30500000");

        assertTrue(UserDefault.Companion.getBoolean(app, CCKeys.maintenance_in_progress.name(), false));
        assertEquals(30500000, UserDefault.Companion.getInt(app, CCKeys.build_number.name(), 30400000));
    }
}
