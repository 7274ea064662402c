/*
 * Robolectric tests cover the shake and result screens and their reroll dialogs against
 * LocalServer. The first test signs up, earns coins by claiming an achievement and uploads a
 * finished night so the server knows its id. It then routes RxJava 1's new-thread scheduler to a
 * TestScheduler, so the shake screen's timers fire only when that clock advances. The second test
 * lets the local coin count run ahead of the server's and checks the refusal and a later retry;
 * the third checks that recreating the activity drops both reroll dialogs. The @After step resets
 * the global hooks and destroys the activity.
 */
package fensalix.sleep.activities.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.api.AchievementService;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingType;
import fensalix.sleep.models.BuildingWrapper;
import fensalix.sleep.network.AchievementNao;
import fensalix.sleep.network.BuildingNao;
import fensalix.sleep.network.LocalServer;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

/**
 * A finished night goes through the shake screen (shaken full) to the result screen, which shows
 * the building's picture from the server stand-in; there a reroll with fewer coins than it costs is
 * refused and changes nothing, and with enough coins the server stand-in charges it; the reroll
 * dialogs show the pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeResultTest {

    private ActivityController<YFActivity> controller;

    @After
    public void resetHooks() {
        // RxJavaHooks are global, so without this reset the TestScheduler would stay in place for
        // later tests and their timers would never fire.
        RxJavaHooks.reset();
        controller.pause().stop().destroy();
    }

    @Test
    public void shakenNightReachesResultAndRerollNeedsCoins() throws Exception {
        LocalServer.start();
        SUDataManager sudm = CoreDataManager.getSuDataManager();
        sudm.setUser(LocalServer.signUp("reroll" + System.nanoTime() + "@example.com", "secret1"));
        // 50 coins on the server: the event achievement's reward
        LocalServer.await(AchievementService.reportAchievement(53));
        AchievementNao.claimAchievement(53).blockingGet();
        // the types the server stand-in draws a reroll from, with their pictures
        LocalServer.syncBuildingTypes();
        Building.deleteAll();
        // The night runs from 23:00 to 7:00 and began 8 × 3,600,000 ms, that is 28,800,000 ms or 8
        // hours, ago; it is finished now.
        Building building = new Building(1, 23, 0, 7, 0, new Date(System.currentTimeMillis() - 8 * 3600_000L), null);
        building.finish(new Date());
        // The server creates the building and returns its id, which is stored on the local copy,
        // so a later reroll can name it.
        building.updateBuildingId(BuildingNao.createBuilding(new BuildingWrapper(building)).blockingGet().body().getBuildingId(), false);
        final TestScheduler clock = new TestScheduler();
        // Each Schedulers.newThread() in RxJava 1 now returns clock, so delayed work waits until
        // clock.advanceTimeBy.
        RxJavaHooks.setOnNewThreadScheduler(s -> clock);

        controller = Robolectric.buildActivity(YFActivity.class).setup();
        YFActivity activity = controller.get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = Shadows.shadowOf(sensors);
        // An accelerometer is added to the shadow manager, so the shake screen finds one to listen
        // to.
        shadow.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Bundle extras = new Bundle();
        extras.putParcelable("curBuilding", building);
        activity.openScreen(R.layout.activity_shake, extras, true, false);
        ShadowLooper.idleMainLooper();

        for (int i = 0; i < 80; i++) {
            // Even steps give +20 and odd steps −20 on all three axes, so consecutive events
            // differ by 40 per axis over 80 events.
            float v = (i % 2 == 0 ? 1 : -1) * 20f;
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setValues(new float[] {v, v, v}).setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).build());
        }
        // Advancing the test clock one second fires the shake screen's timers, and idling then
        // applies their results on the UI thread.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();

        TextView resultButton = activity.findViewById(R.id.shake_resultbutton_text);
        assertEquals(activity.getString(R.string.done), resultButton.getText().toString());
        resultButton.performClick();
        ShadowLooper.idleMainLooper();

        TextView title = activity.findViewById(R.id.result_title);
        assertNotNull(title);
        assertEquals(activity.getString(R.string.done), title.getText().toString());
        assertTrue(showsPicture(activity.findViewById(R.id.result_buildingimage)));

        // With 3 coins the reroll must look disabled at alpha 0.5, and a click must leave the
        // dialog open, the building's type at 1 and the coins at 3.
        sudm.setCoin(3);
        activity.findViewById(R.id.result_rerollbutton).performClick();
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("reroll");
        assertNotNull(dialog);
        assertTrue(showsPicture(dialog.getView().findViewById(R.id.rolldialog_previmage)));
        View reroll = dialog.getView().findViewById(R.id.rolldialog_rerollbutton);
        assertEquals(0.5f, reroll.getAlpha(), 0.01f);
        reroll.performClick();
        // Idling one second of looper time lets any delayed reaction to the click run before the
        // checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(dialog.isAdded());
        assertEquals(1, Building.getLatest().getBuildingTypeId());
        assertEquals(3, sudm.getCoin());

        // with the server's balance known the reroll is sent (after the button's 100 ms throttle)
        sudm.setCoin(50);
        // Sleeping 150 ms on the real clock clears the button's 100 ms throttle.
        Thread.sleep(150);
        reroll.performClick();
        // The loop waits up to 10 s of real time for the dialog to close, which happens once the
        // server has answered.
        for (long end = System.currentTimeMillis() + 10000; dialog.isAdded() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        // The server's charge brings the coins from 50 to 40, and the confirm dialog then shows
        // the previous and next pictures.
        assertEquals(40, sudm.getCoin());
        View confirm = activity.getSupportFragmentManager().findFragmentByTag("rerollconfirm").getView();
        assertTrue(showsPicture(confirm.findViewById(R.id.rollconfirmdialog_previmage)));
        assertTrue(showsPicture(confirm.findViewById(R.id.rollconfirmdialog_nextimage)));
    }

    @Test
    public void aRerollTheServerRefusesForTooFewCoinsLeavesTheButtonUsable() throws Exception {
        LocalServer.start();
        SUDataManager sudm = CoreDataManager.getSuDataManager();
        sudm.setUser(LocalServer.signUp("refused" + System.nanoTime() + "@example.com", "secret1"));
        LocalServer.syncBuildingTypes();
        Building.deleteAll();
        Building building = new Building(1, 23, 0, 7, 0, new Date(System.currentTimeMillis() - 8 * 3600_000L), null);
        building.finish(new Date());
        building.updateBuildingId(BuildingNao.createBuilding(new BuildingWrapper(building)).blockingGet().body().getBuildingId(), false);

        controller = Robolectric.buildActivity(YFActivity.class).setup();
        YFActivity activity = controller.get();
        boolean[] busy = {true};
        io.reactivex.rxjava3.disposables.Disposable watch = SyncManager.observeBusy(b -> busy[0] = b);
        // Waits up to 10 s for the launch's sync to go idle before the result screen is opened.
        for (long end = System.currentTimeMillis() + 10000; busy[0] && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        watch.dispose();
        Bundle extras = new Bundle();
        extras.putParcelable("curBuilding", building);
        // The result screen is opened directly with the uploaded night, skipping the shake screen.
        activity.openScreen(R.layout.activity_result, extras, true, false);
        ShadowLooper.idleMainLooper();

        // the app counts 50 coins, the server none: it refuses the reroll
        sudm.setCoin(50);
        activity.findViewById(R.id.result_rerollbutton).performClick();
        ShadowLooper.idleMainLooper();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("reroll");
        View reroll = dialog.getView().findViewById(R.id.rolldialog_rerollbutton);
        reroll.performClick();
        for (long end = System.currentTimeMillis() + 10000; ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.fail_message_no_enough_coin),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the refusal the button must be back at full alpha, meaning it can be tapped again.
        assertEquals(1f, reroll.getAlpha(), 0.01f);

        // once the server has the event achievement's 50 coins, a second tap rerolls
        LocalServer.await(AchievementService.reportAchievement(53));
        AchievementNao.claimAchievement(53).blockingGet();
        // The alert is dismissed and the throttle is waited out; the second tap must then succeed,
        // bringing the coins from 50 to 40.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Thread.sleep(150);
        reroll.performClick();
        for (long end = System.currentTimeMillis() + 10000; dialog.isAdded() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(40, sudm.getCoin());
    }

    @Test
    public void theRerollDialogsCloseWhenTheActivityIsRecreated() throws Exception {
        LocalServer.start();
        LocalServer.syncBuildingTypes();
        // The building is neither finished nor uploaded, since the dialogs only display it and the
        // test makes no server call.
        Building building = new Building(1, 23, 0, 7, 0, new Date(System.currentTimeMillis() - 8 * 3600_000L), null);
        BuildingType type = BuildingTypes.INSTANCE.getBuildingType(1);
        controller = Robolectric.buildActivity(YFActivity.class).setup();
        new RerollDialog(controller.get(), 10, building, false, false, t -> { })
                .show(controller.get().getSupportFragmentManager(), "reroll");
        new RerollConfirmDialog(controller.get(), building, type, type, t -> { })
                .show(controller.get().getSupportFragmentManager(), "rerollconfirm");
        ShadowLooper.idleMainLooper();

        // After recreate, neither tag may be found in the new activity's fragment manager.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("reroll"));
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("rerollconfirm"));
    }

    /**
     * Whether the view shows its picture once the stand-in has served it. Robolectric never tells
     * a window that it is visible, as the window manager does, so that is told first here.
     */
    private static boolean showsPicture(View image) throws InterruptedException {
        image.getViewRootImpl().dispatchAppVisibility(true);
        GenericDraweeHierarchy picture = ((SimpleDraweeView) image).getHierarchy();
        // Polls up to 10 s of real time while idling the looper, and returns false on timeout so
        // the caller's assert fails; a view that is not a SimpleDraweeView fails the cast instead.
        for (long end = System.currentTimeMillis() + 10000; !picture.hasImage() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        return picture.hasImage();
    }
}
