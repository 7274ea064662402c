/*
 * Each test starts the app's LocalServer, launches BigCityActivity and then polls with waitFor,
 * which sleeps in real time between main-looper runs until the awaited result shows. The first
 * test clears local buildings, fetches building types, signs up a fresh user and uploads two
 * finished nights before launch. It then finds the drawn buildings, taps one and collects the tax.
 * The second test clicks share and watches the share card come and go. forgetSharePaths clears
 * FileProvider's cache around the share.
 */
package fensalix.sleep.activities.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import fensalix.sleep.R;
import fensalix.sleep.activities.buildingindex.BuildingInfoDialog;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.BuildingWrapper;
import fensalix.sleep.network.BuildingNao;
import fensalix.sleep.network.LocalServer;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

/**
 * The big city (started directly, as the manifest declares it): it draws all the user's
 * buildings with the server stand-in's pictures, a tap on one opens its info, and collecting the
 * tax pays the coins the server stand-in counts for the synced nights.
 */
@RunWith(RobolectricTestRunner.class)
public class BigCityTest {
    private ActivityController<BigCityActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /**
     * Polls every 20 ms for up to 10 seconds, running the main looper's due tasks each round. The
     * final assert fails the test if the condition never came true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void buildings(View view, List<PlaceableView> out) {
        // Searches the whole tree but keeps only PlaceableViews that hold a Building, so other
        // placeables are not counted.
        if (view instanceof PlaceableView && ((PlaceableView) view).getPlaceable() instanceof Building) out.add((PlaceableView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) buildings(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void drawsAllBuildingsTapOpensInfoAndTaxPaysCoins() throws Exception {
        LocalServer.start();
        Building.deleteAll();
        LocalServer.syncBuildingTypes();
        SUDataManager sudm = CoreDataManager.getSuDataManager();
        // The nanoTime suffix gives each run a new e-mail, so the sign-up does not clash with an
        // earlier account.
        sudm.setUser(LocalServer.signUp("city" + System.nanoTime() + "@example.com", "secret1"));
        // two kept nights of types 3 and 4, synced
        long start = System.currentTimeMillis() / 1000 * 1000 - 56 * 3600_000L;
        // With start at now cut to whole seconds minus 56 hours, the nights run from start to
        // start+8h and from start+24h to start+32h, so the later one ended 24 hours ago.
        for (int day = 0; day < 2; day++) {
            Building night = new Building(3 + day, 23, 0, 7, 0, new Date(start + day * 24 * 3600_000L), null);
            night.finish(new Date(start + (day * 24 + 8) * 3600_000L));
            // Uploads the night and stores the id the server returns on the local building.
            night.updateBuildingId(BuildingNao.createBuilding(new BuildingWrapper(night)).blockingGet().body().getBuildingId(), false);
        }

        controller = Robolectric.buildActivity(BigCityActivity.class).setup();
        BigCityActivity activity = controller.get();
        List<PlaceableView> drawn = new ArrayList<>();
        waitFor(() -> {
            drawn.clear();
            buildings(activity.findViewById(R.id.cityviewgroup), drawn);
            // Both views must also have a width above zero, so that they are laid out before one
            // is tapped.
            return drawn.size() == 2 && drawn.get(0).getWidth() > 0 && drawn.get(1).getWidth() > 0;
        });

        int[] at = new int[2];
        drawn.get(0).getLocationInWindow(at);
        // The tap point is the centre of the first building, taken from its position in the
        // window.
        float x = at[0] + drawn.get(0).getWidth() / 2f, y = at[1] + drawn.get(0).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // An UP 50 ms after the DOWN at the same point makes a single tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(ShadowDialog.getLatestDialog() instanceof BuildingInfoDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // the server stand-in's tax: the types' revenue 3 + 5, which the label and the claim boost
        // by the two-day 1.2: 9.6, truncated
        TextView status = activity.findViewById(R.id.cityview_loading_status_text);
        // Collecting waits until the loading status shows the done message.
        waitFor(() -> activity.getString(LoadingState.done.getMessageId()).equals(status.getText().toString()));
        activity.findViewById(R.id.cityview_collectbutton).performClick();
        // The coin balance is polled, as the claim lands later than the click.
        waitFor(() -> sudm.getCoin() == 9);
        assertEquals("+9", ((TextView) activity.findViewById(R.id.cityview_collectcoins)).getText().toString());
    }

    @Test
    public void sharingTheCityRemovesTheShareCardAfterwards() throws Exception {
        forgetSharePaths();
        LocalServer.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(BigCityActivity.class).setup();
        BigCityActivity activity = controller.get();

        activity.findViewById(R.id.cityview_sharebutton).performClick();
        FrameLayout card = activity.findViewById(R.id.cityview_share);
        // Right after the click the share card is in its frame; waitFor then needs it removed.
        assertEquals(1, card.getChildCount());
        waitFor(() -> card.getChildCount() == 0);
        // The share ends with a chooser Intent started from the activity.
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        forgetSharePaths();
    }

    /**
     * FileProvider keeps the share paths of the first app that shares, one app per process on a
     * device, while each test here has its own app and cache directory: forgotten around a share.
     */
    private static void forgetSharePaths() throws ReflectiveOperationException {
        // sCache is static, so the value is read with a null receiver.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
