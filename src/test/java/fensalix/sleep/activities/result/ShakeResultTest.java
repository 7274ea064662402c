package fensalix.sleep.activities.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * A finished night goes through the shake screen (shaken full) to the result screen; there a
 * reroll with fewer coins than it costs is refused and changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeResultTest {

    @After
    public void resetHooks() {
        RxJavaHooks.reset();
    }

    @Test
    public void shakenNightReachesResultAndRerollNeedsCoins() {
        Gson gson = new Gson();
        BuildingTypes.setBuildingTypes(Arrays.asList(
                gson.fromJson("{gid:1,chance:1,image_url:'ground',pattern:'p1x1'}", BuildingType.class),
                gson.fromJson("{gid:2,chance:1,image_url:'ground',pattern:'p1x1'}", BuildingType.class)));
        Building.deleteAll();
        Building building = new Building(1, 23, 0, 7, 0, new Date(System.currentTimeMillis() - 8 * 3600_000L), null);
        building.finish(new Date());
        final TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnNewThreadScheduler(s -> clock);

        YFActivity activity = Robolectric.buildActivity(YFActivity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = Shadows.shadowOf(sensors);
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Bundle extras = new Bundle();
        extras.putParcelable("curBuilding", building);
        activity.openScreen(R.layout.activity_shake, extras, true, false);
        ShadowLooper.idleMainLooper();

        for (int i = 0; i < 80; i++) {
            float v = (i % 2 == 0 ? 1 : -1) * 20f;
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setValues(new float[] {v, v, v}).setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build());
        }
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        TextView resultButton = activity.findViewById(R.id.shake_resultbutton_text);
        assertEquals(activity.getString(R.string.done), resultButton.getText().toString());
        resultButton.performClick();
        ShadowLooper.idleMainLooper();

        TextView title = activity.findViewById(R.id.result_title);
        assertNotNull(title);
        assertEquals(activity.getString(R.string.done), title.getText().toString());

        CoreDataManager.getSuDataManager().setCoin(3);
        activity.findViewById(R.id.result_rerollbutton).performClick();
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("reroll");
        assertNotNull(dialog);
        View reroll = dialog.getView().findViewById(R.id.rolldialog_rerollbutton);
        assertEquals(0.5f, reroll.getAlpha(), 0.01f);
        reroll.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.isAdded());
        assertEquals(1, Building.getLatest().getBuildingTypeId());
        assertEquals(3, CoreDataManager.getSuDataManager().getCoin());
    }
}
