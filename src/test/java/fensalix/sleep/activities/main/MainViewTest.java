/*
 * Robolectric tests drive the main screen through a night. Each test sets bed and wake goals
 * relative to the current clock, builds YFActivity, waits one real second so the state ticker
 * runs, and then finds the MainView in the window tree and clicks its state button or
 * next-building container. State shared between tests lives in the SF and SU data managers, the
 * static SleepStateProvider.mainState and the Building store, so setUp resets them and tearDown
 * destroys the activity. Tests that reach LocalServer poll with until or SyncManager.observeBusy,
 * because replies arrive on other threads and take effect only once the main looper is idled.
 * Assertions then read the state, the stored Building, the shadowed system services and the latest
 * dialog or fragment.
 */
package fensalix.sleep.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.R;
import fensalix.sleep.activities.achievement.AchievementDialog;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.setting.ShakeDifficulty;
import fensalix.sleep.api.AchievementService;
import fensalix.sleep.data.ConfigKeys;
import fensalix.sleep.dialogs.CrashReportDialog;
import fensalix.sleep.dialogs.TermsDialog;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.NextBuildingModel;
import fensalix.sleep.models.UserModel;
import fensalix.sleep.network.AchievementNao;
import fensalix.sleep.network.BuildingTypeNao;
import fensalix.sleep.network.LocalServer;
import fensalix.sleep.network.UserNao;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.notification.SleepNotifications;
import fensalix.utils.stuserdefaults.UserDefault;

/**
 * The night's round on the main screen, each run from the program's start (the launcher opens
 * activity_main on a later run). The state ticks once a second on the real clock, so the goals are
 * set around now.
 */
@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
    /**
     * The shadow of this application records the services and activities it starts and the
     * notifications it posts.
     */
    private Application app;
    /**
     * This flag store is written in setUp so that a launch goes straight to the main view; some
     * tests turn single flags back on before calling start.
     */
    private SFDataManager sf;
    /**
     * JUnit builds a new instance for each test, so this field stays null unless a test launched
     * an activity, and tearDown checks for that.
     */
    private ActivityController<YFActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sf = CoreDataManager.getSfDataManager();
        // Each flag cleared here turns off a walkthrough, dialog or check at launch (the
        // MainViewCM and DUA flags are kept as named); the crash-report test sets its flag back to
        // true.
        sf.setNeedWalkthrough(false);
        sf.setShowMainViewCM(false);
        sf.setShowCrashReport(false);
        sf.setShowKeepForeground(false);
        sf.setCheckDUA(false);
        sf.setNeedNotiAlarm(true);
        Building.deleteAll();
        // mainState is static and outlives a test, so a Sleeping state left by an earlier test
        // would carry into the next one without this reset.
        SleepStateProvider.mainState.set(MainState.Awake);
        // one building type in the catalogue (the sync fills it from the server)
        fensalix.sleep.constants.BuildingTypes.setBuildingTypes(Collections.singletonList(new com.google.gson.Gson().fromJson(
                "{\"gid\":1,\"chance\":1,\"level\":1,\"image_url\":\"file:///b.png\"}", fensalix.sleep.models.BuildingType.class)));
    }

    @After
    public void tearDown() {
        // Detaching the screen drops its subscriptions to the shared state.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * The result is now shifted by the given minutes, and a negative value moves it back; Calendar
     * rolls over the day, so at 23:50 a call with 30 gives 00:20 of the next day.
     */
    private static Calendar inMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    /**
     * Returns the MainView found after one tick, or null if the window holds none; the goals are
     * written before setup, so the launch reads this test's goals.
     */
    private MainView start(int bedInMinutes, int wakeInMinutes) throws InterruptedException {
        CoreDataManager.getSuDataManager().setDefaultBedTime(inMinutes(bedInMinutes));
        CoreDataManager.getSuDataManager().setDefaultWakeTime(inMinutes(wakeInMinutes));
        controller = Robolectric.buildActivity(YFActivity.class).setup();
        YFActivity activity = controller.get();
        tick();
        return find(activity.getWindow().getDecorView(), MainView.class);
    }

    private static void tick() throws InterruptedException {
        // Waiting 1.2 s on the real clock lets at least one once-a-second tick happen, and idling
        // the main looper then runs whatever that tick posted to the UI thread.
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth first in pre-order and returns the first match, which can be the root itself;
     * it returns null when no view in the tree has that type.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Matches on the simple class name, so a test need not refer to the class itself; only the
     * matching view's own visibility is read, not its parents'.
     */
    private static boolean shows(View view, String simpleName) {
        if (view.getClass().getSimpleName().equals(simpleName) && view.getVisibility() == View.VISIBLE) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), simpleName)) return true;
            }
        }
        return false;
    }

    private Building sleepNow(MainView main) throws InterruptedException {
        // The precondition is a night not yet begun, with the bed goal still ahead; the method
        // returns null if clicking the button starts no ongoing building.
        assertEquals(MainState.Presleep, main.getNowStates());
        main.findViewById(R.id.state_button).performClick();
        ShadowLooper.idleMainLooper();
        return Building.getOngoing();
    }

    @Test
    public void nightStartedBeforeBedtimeBuildsAndSchedulesTheAlarm() throws Exception {
        // With bed in 30 minutes and wake in 8 hours, the screen opens in Presleep.
        MainView main = start(30, 8 * 60);
        Building building = sleepNow(main);

        assertEquals(MainState.Sleeping, main.getNowStates());
        assertNotNull(building);
        Intent service = shadowOf(app).getNextStartedService();
        // Other services start at launch as well, so the queue is drained until DetectService
        // turns up; if it never does, service ends as null and the next assert fails.
        while (service != null && !DetectService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService(); // Firebase's own services start too
        }
        assertNotNull(service);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The first scheduled alarm must fire at SleepNotifications.getAlarmTime; sending its
        // PendingIntent and idling must then post the ALARM_ID notification.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(SleepNotifications.getAlarmTime().getTimeInMillis(), alarm.getTriggerAtMs());
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(SleepNotifications.ALARM_ID));
    }

    @Test
    public void wakingInTheWindowOpensTheResultWhenShakingIsOff() throws Exception {
        sf.setShakeDifficulty(ShakeDifficulty.disable);
        // With bed in 5 minutes and wake in 60, the screen opens in Presleep, and after sleeping
        // and one more tick it must be in Prewake; with shaking off, the click leads straight to
        // the result.
        MainView main = start(5, 60);
        sleepNow(main);
        tick();
        assertEquals(MainState.Prewake, main.getNowStates());

        main.findViewById(R.id.state_button).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(MainState.Awake, SleepStateProvider.mainState.get());
        assertNull(Building.getOngoing());
        assertTrue(Building.getLatest().isSuccess());
        assertTrue(shows(controller.get().getWindow().getDecorView(), "ResultView"));
    }

    @Test
    public void nightPastTheWakeGoalFailsIntoRuins() throws Exception {
        // The night began 8 hours ago, its wake goal passed 20 minutes ago, and it is saved with a
        // null end, so it is still ongoing; together with the Sleeping state, the launch must
        // judge it as Fail.
        Calendar bed = inMinutes(-8 * 60);
        Calendar wake = inMinutes(-20);
        new Building(1, bed.get(Calendar.HOUR_OF_DAY), bed.get(Calendar.MINUTE),
                wake.get(Calendar.HOUR_OF_DAY), wake.get(Calendar.MINUTE), bed.getTime(), null).save();
        sf.setMainState(MainState.Sleeping);

        // The same goals as the saved building are passed, so the defaults agree with it.
        MainView main = start(-8 * 60, -20);
        assertEquals(MainState.Fail, main.getNowStates());

        main.findViewById(R.id.state_button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(Building.getLatest().isSuccess());
        assertTrue(shows(controller.get().getWindow().getDecorView(), "ResultView"));
    }

    @Test
    public void leavingBeforeBedtimeClearsTheNight() throws Exception {
        MainView main = start(30, 8 * 60);
        sleepNow(main);
        // One process entry for this package with CACHED importance makes the app look like it is
        // in the background, and hiding the window then stands for leaving the screen.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));

        main.dispatchWindowVisibilityChanged(View.GONE);
        // Idling one second of looper time runs the tasks posted with delays up to that point.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(MainState.Presleep, SleepStateProvider.mainState.get());
        assertNull(Building.getOngoing());
        // A notification with id 2 must be posted once the night is cleared.
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2));
    }

    @Test
    public void anotherAppInFrontWhileSleepingBringsTheLauncherBack() throws Exception {
        // The shared state is set to Sleeping directly, and usage stats record another package
        // moving to the foreground now, which the service must react to.
        SleepStateProvider.mainState.set(MainState.Sleeping);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addEvent(
                "other.app", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The service is started with startId 1, runs half a second of real time and is destroyed;
        // the further 1.5 s wait shows that no launch follows the destroy.
        ServiceController<DetectService> service = Robolectric.buildService(DetectService.class).create().startCommand(0, 1);
        Thread.sleep(500);
        service.destroy();
        Thread.sleep(1500);

        // once in the first tick, and no more once the service is destroyed
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(YFActivity.class.getName(), launched.getComponent().getClassName());
        // A start from a service, which is not an Activity context, needs FLAG_ACTIVITY_NEW_TASK,
        // so the flag must be set on the intent.
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anAchievementUnlockedByTheServerIsAnnounced() throws Exception {
        LocalServer.start();
        // nanoTime makes the email unique for each run, so sign-up never meets an existing
        // account.
        CoreDataManager.getSuDataManager().setUser(LocalServer.signUp("event" + System.nanoTime() + "@example.com", "secret1"));
        assertEquals(204, LocalServer.await(AchievementService.reportAchievement(53)).code());
        // This flag makes the screen judge achievements at launch; the loop that follows waits up
        // to about 10 s for the dialog.
        sf.setNeedJudgeAchievement(true);

        start(30, 8 * 60);
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AchievementDialog); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(ShadowDialog.getLatestDialog() instanceof AchievementDialog);
        assertTrue(CoreDataManager.getSuDataManager().getShownAchievements().contains(53));
        // its progress against the server's target: 1 / 1
        ViewGroup shown = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("1 / 1", ((TextView) shown.getChildAt(1)).getText().toString());
    }

    @Test
    public void aNightKeptForALevelFourBuildingAsksForAReview() throws Exception {
        // a type of level 4 that the lottery can draw, from the server's catalogue
        LocalServer.syncBuildingTypes();
        // get() throws if the synced catalogue has no drawable type of level 4 or higher, which
        // fails the test before the launch.
        fensalix.sleep.models.BuildingType levelFour = fensalix.sleep.constants.BuildingTypes.getBuildingTypes().stream()
                .filter(t -> t.getLevel() >= 4 && t.getChance() > 0).findFirst().get();
        Calendar bed = inMinutes(-8 * 60);
        // The night is kept and finished now, with a fixed wake goal of 7:00, so that the launch
        // finds a finished night of that type.
        new Building(levelFour.getGid(), bed.get(Calendar.HOUR_OF_DAY), bed.get(Calendar.MINUTE), 7, 0, bed.getTime(), null).finish(new Date());
        start(30, 8 * 60);
        androidx.fragment.app.DialogFragment prompt = (androidx.fragment.app.DialogFragment)
                controller.get().getSupportFragmentManager().findFragmentByTag("review_beggar");
        assertNotNull(prompt);
        // dismissed while its screen lives: the prompt's keeper, one per process, outlives the screen
        prompt.dismiss();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTicketSpentInTheLotteryBecomesTheNextBuilding() throws Exception {
        LocalServer.start();
        SUDataManager su = CoreDataManager.getSuDataManager();
        // SyncManager keeps the user store it found first (one app per process on a device): this app's
        java.lang.reflect.Field store = SyncManager.class.getDeclaredField("suDataManager");
        store.setAccessible(true);
        store.set(null, su);
        su.setUser(LocalServer.signUp("lottery" + System.nanoTime() + "@example.com", "secret1"));
        // a night kept: the sync when the screen shows uploads it, and the server gives a ticket for it
        Calendar bed = inMinutes(-8 * 60);
        new Building(1, bed.get(Calendar.HOUR_OF_DAY), bed.get(Calendar.MINUTE), 7, 0, bed.getTime(), null).finish(new Date());
        MainView main = start(30, 8 * 60);
        // the screen's sync round ends, and drops its callbacks 500 ms later
        boolean[] busy = {true};
        // The one-element array lets the lambda write the busy flag; the wait then sleeps 600 ms,
        // past the 500 ms after which the round drops its callbacks.
        io.reactivex.rxjava3.disposables.Disposable watch = SyncManager.observeBusy(b -> busy[0] = b);
        until(() -> !busy[0]);
        watch.dispose();
        Thread.sleep(600);
        // One ticket must have arrived from the server for the uploaded night.
        assertEquals(1, su.getTicket());

        main.findViewById(R.id.mainview_nextbuildingcontainer).performClick();
        ShadowLooper.idleMainLooper();
        NextBuildingDialog next = (NextBuildingDialog) controller.get().getSupportFragmentManager().findFragmentByTag("next_building_dialog");
        next.requireView().findViewById(R.id.nextbuilding_gift).performClick();
        ShadowLooper.idleMainLooper();
        LotteryDialog lottery = (LotteryDialog) next.getChildFragmentManager().findFragmentByTag("lottery_dialog");
        lottery.requireView().findViewById(R.id.lottery_usebutton).performClick();
        // The lottery dialog removes itself once the server has answered, and until waits up to
        // about 10 s for that.
        until(() -> !lottery.isAdded());
        assertFalse(lottery.isAdded());

        // The server's user record must name the same next building as the local store, the order
        // type must be lottery, and the single ticket must be spent, leaving 0.
        UserModel user = UserNao.getUser(su.getUserId()).blockingGet().body();
        assertTrue(su.getNextBuildingGid() > 0);
        assertEquals(user.getNextBuilding().getGid(), su.getNextBuildingGid());
        assertEquals(NextBuildingModel.OrderType.lottery, su.getNextOrderType());
        assertEquals(0, su.getTicket());
    }

    @Test
    public void theNextBuildingDialogsCloseWhenTheActivityIsRecreated() {
        // No goals are set here, since only the dialogs matter; executePendingTransactions
        // attaches the next-building dialog first, because getChildFragmentManager throws on a
        // fragment that is not yet attached.
        controller = Robolectric.buildActivity(YFActivity.class).setup();
        NextBuildingDialog next = new NextBuildingDialog(controller.get(), unit -> { });
        next.show(controller.get().getSupportFragmentManager(), "next_building_dialog");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        new LotteryDialog(controller.get(), gid -> { }).show(next.getChildFragmentManager(), "lottery_dialog");
        new AssignNextDialog(controller.get(), gid -> { }).show(next.getChildFragmentManager(), "assign_next_dialog");
        ShadowLooper.idleMainLooper();

        // recreate tears the activity down and builds it again, and the fragment manager would
        // normally restore its dialogs; the test requires the outer dialog to be gone.
        controller.recreate();
        ShadowLooper.idleMainLooper();

        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("next_building_dialog"));
    }

    @Test
    public void cancellingAnOrderTheServerAlreadyDeletedClearsItWithoutAnAlert() throws Exception {
        LocalServer.start();
        SUDataManager su = CoreDataManager.getSuDataManager();
        su.setUser(LocalServer.signUp("cancel" + System.nanoTime() + "@example.com", "secret1"));
        // the event achievement's 50 coins buy an order of type 1, which the user's record carries
        LocalServer.await(AchievementService.reportAchievement(53));
        AchievementNao.claimAchievement(53).blockingGet();
        BuildingTypeNao.createBuildingTypeOrder(1).blockingGet();
        // Reloading the user from the server puts the new order into the local store before the
        // launch.
        su.setUser(UserNao.getUser(su.getUserId()).blockingGet().body());
        MainView main = start(30, 8 * 60);
        boolean[] busy = {true};
        io.reactivex.rxjava3.disposables.Disposable watch = SyncManager.observeBusy(b -> busy[0] = b);
        until(() -> !busy[0]);
        watch.dispose();
        // the order is cancelled elsewhere (another device) while this screen still shows it
        int order = su.getNextBuildingOrderId();
        assertTrue(order > 0);
        // The server deletes the order and answers 200, while the local store still holds its id.
        assertEquals(200, BuildingTypeNao.deleteBuildingTypeOrder(order).blockingGet().code());

        main.findViewById(R.id.mainview_nextbuildingcontainer).performClick();
        ShadowLooper.idleMainLooper();
        NextBuildingDialog next = (NextBuildingDialog) controller.get().getSupportFragmentManager().findFragmentByTag("next_building_dialog");
        View cancel = next.requireView().findViewById(R.id.nextbuilding_cancelnb);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The click must clear the id to -1, and tick lets the screen redraw before the button's
        // visibility is checked.
        until(() -> su.getNextBuildingOrderId() == -1);
        tick();

        assertEquals(-1, su.getNextBuildingOrderId());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, cancel.getVisibility());
    }

    @Test
    public void newerTermsFromTheServerAreShownOnTheNextLaunchInTheEu() throws Exception {
        LocalServer.start();
        // Locale's default is global to the JVM, so the finally block restores it for later tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // the launch's sync keeps the server's config; the terms are checked when the screen opens
            start(30, 8 * 60);
            // The stored terms_revision, read with a default of 0, must rise above 20180504 once
            // the sync keeps the server's config; the dialog must not appear on this same launch.
            until(() -> UserDefault.Companion.getInt(app, ConfigKeys.terms_revision.name(), 0) > 20180504);
            assertFalse(ShadowDialog.getLatestDialog() instanceof TermsDialog);
            controller.pause().stop().destroy();

            // The second launch reads the stored revision and must show the terms.
            start(30, 8 * 60);
            assertTrue(ShadowDialog.getLatestDialog() instanceof TermsDialog);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theCrashReportConsentAtFirstStartShowsItsButtonLabels() throws Exception {
        sf.setShowCrashReport(true);
        start(30, 8 * 60);

        assertTrue(ShadowDialog.getLatestDialog() instanceof CrashReportDialog);
        // The agree button is a container whose text_button child holds the label.
        TextView agree = ShadowDialog.getLatestDialog().findViewById(R.id.button_agree).findViewById(R.id.text_button);
        assertEquals(app.getString(R.string.main_agree), agree.getText().toString());
        // A non-zero alpha means the label's text is not fully transparent.
        assertNotEquals(0, Color.alpha(agree.getCurrentTextColor()));
    }

    /**
     * Polls up to 100 times, 100 ms apart, for about 10 s in all; on timeout it returns quietly
     * and leaves the caller's assertion to fail.
     */
    private static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
