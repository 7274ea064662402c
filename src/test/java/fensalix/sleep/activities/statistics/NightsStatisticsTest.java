/*
 * Robolectric tests that put finished nights into the Building store, open the statistics and
 * building-index screens through YFActivity.openScreen, and check what those screens draw from
 * them. Each test assigns its own activity controller to the shared field, and closeScreens tears
 * it down after the test. anEmptyWeek clears the nights and syncs the type catalogue from
 * LocalServer, and night() then records one finished night on a chosen day of that week. The share
 * test also depends on FileProvider's static path cache, which it clears before and after sharing.
 */
package fensalix.sleep.activities.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.constants.BuildingTypes;
import fensalix.sleep.models.Building;
import fensalix.sleep.network.LocalServer;

/**
 * Two finished nights: the building index shows both types built, with the server stand-in's
 * pictures (the others as silhouettes), and the statistics week shows each on its day; a tap on a
 * built or a locked type opens its info.
 */
@RunWith(RobolectricTestRunner.class)
public class NightsStatisticsTest {
    /**
     * Left unassigned by a test that fails before setup, so closeScreens would then throw on null.
     */
    private org.robolectric.android.controller.ActivityController<YFActivity> controller;

    /** A main screen left open keeps ticking the shared night state of later tests. */
    @org.junit.After
    public void closeScreens() {
        controller.pause().stop().destroy();
    }


    /**
     * Records one finished night with goals of 23:00 to 07:00 that starts at 23:00 on the given
     * day offset and finishes eight hours later. For example, day 1 starts on the day after
     * weekStart and ends at 07:00 the day after that. The minutes come from the current clock,
     * because neither this method nor anEmptyWeek sets MINUTE.
     */
    private static void night(int type, Calendar weekStart, int day) {
        // The copy is needed because add() changes the Calendar in place, and a test calls this
        // more than once with the same weekStart.
        Calendar start = (Calendar) weekStart.clone();
        start.add(Calendar.DATE, day);
        start.set(Calendar.HOUR_OF_DAY, 23);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, 8);
        new Building(type, 23, 0, 7, 0, start.getTime(), null).finish(end.getTime());
    }

    /**
     * Searches the tree depth-first in child order and tests each child before descending into it,
     * so the first match is the shallowest one on the leftmost path. The root itself is never
     * tested, and the method returns null when nothing matches.
     */
    private static <T extends View> T find(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void withNoNightsTheTownAndChartSayWhatWillShowThere() {
        // With no nights stored, both the town and the chart have nothing to draw, so they show
        // their placeholder texts.
        Building.deleteAll();
        controller = Robolectric.buildActivity(YFActivity.class).setup();
        YFActivity activity = controller.get();
        activity.openScreen(R.layout.activity_statistics, null, false, false);
        // Runs the work the screen posted while it opened, up to one second of main-looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        TextView town = activity.findViewById(R.id.statistics_smallcityempty_text);
        // Checks the visibility of the text's parent, because that container is what decides
        // whether the placeholder shows.
        assertEquals(View.VISIBLE, ((View) town.getParent()).getVisibility());
        assertEquals(activity.getString(R.string.statistics_smallcityempty_text), town.getText().toString());
        assertEquals(activity.getString(R.string.statistics_chartempty_text),
                ((TextView) activity.findViewById(R.id.statistics_chartempty_text)).getText().toString());
    }

    @Test
    public void twoNightsShowInIndexAndWeek() throws Exception {
        // The nights fall on day offsets 1 and 3 of the week, which is why the bar counts below
        // read [0, 1, 0, 1, 0, 0, 0].
        Calendar weekStart = anEmptyWeek();
        night(1, weekStart, 1);
        night(2, weekStart, 3);

        controller = Robolectric.buildActivity(YFActivity.class).setup();
        YFActivity activity = controller.get();
        activity.openScreen(R.layout.activity_statistics, null, false, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StatisticChartViewGroup chart = activity.findViewById(R.id.statistics_chart_viewgorup);
        int[] bars = new int[7];
        // The chart holds one LinearLayout per weekday, and its child count is the number of
        // nights drawn on that day.
        for (int day = 0; day < 7; day++) bars[day] = ((LinearLayout) chart.getChildAt(day)).getChildCount();
        assertEquals("[0, 1, 0, 1, 0, 0, 0]", Arrays.toString(bars));

        // Closes the statistics screen before the index is opened on top.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.openScreen(R.layout.activity_buildingindex, null, false, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        GridView page = find((ViewGroup) activity.findViewById(R.id.buildingindex_buildingindex), GridView.class);
        assertNotNull(page);
        // Expects one cell per type in the catalogue that anEmptyWeek synced.
        assertEquals(BuildingTypes.getBuildingTypes().size(), page.getChildCount());
        ImageView built = page.getChildAt(0).findViewById(R.id.buildingindex_image);
        // The picture loads off the main thread, so this polls for up to 500 × 20 ms = 10 s and
        // idles the looper each time so that a posted result can land.
        for (int i = 0; i < 500 && built.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(built.getDrawable());
        // Positions 0 and 1 are taken as types 1 and 2, the built ones, so they have no colour
        // filter. Position 2 is a type that was never built, so it carries a filter.
        assertNull(built.getColorFilter());
        assertNull(((ImageView) page.getChildAt(1).findViewById(R.id.buildingindex_image)).getColorFilter());
        assertNotNull(((ImageView) page.getChildAt(2).findViewById(R.id.buildingindex_image)).getColorFilter());

        // A tap opens the type's info: a built one says so, a locked one is its silhouette.
        page.performItemClick(page.getChildAt(0), 0, page.getItemIdAtPosition(0));
        // In the info dialog, the third child of the content's first child holds the built line.
        ViewGroup info = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals(activity.getString(R.string.main_building_built), ((TextView) ((ViewGroup) info.getChildAt(0)).getChildAt(2)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // A locked type's info shows its image with a colour filter, the same silhouette as in the
        // grid.
        page.performItemClick(page.getChildAt(2), 2, page.getItemIdAtPosition(2));
        info = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertNotNull(find(info, ImageView.class).getColorFilter());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void sharingTheWeekRemovesTheShareViewAfterwards() throws Exception {
        // Cleared first, since an earlier test's app may already have filled the cache with its
        // own paths.
        forgetSharePaths();
        Calendar weekStart = anEmptyWeek();
        night(1, weekStart, 1);
        // The share runs with WRITE_EXTERNAL_STORAGE already granted to the app.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        controller = Robolectric.buildActivity(YFActivity.class).setup();
        YFActivity activity = controller.get();
        activity.openScreen(R.layout.activity_statistics, null, false, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(R.id.statistics_share).performClick();
        ShadowLooper.idleMainLooper();
        FrameLayout share = activity.getShareContainer();
        // Right after the click, the share view sits in the activity's share container.
        assertEquals(1, share.getChildCount());

        // shared a second later, and then taken away
        for (int i = 0; i < 250 && share.getChildCount() > 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, share.getChildCount());
        // Cleared again so the next test's app does not find this app's paths.
        forgetSharePaths();
    }

    /** No nights and the server's catalogue; returns the start of this week. */
    private static Calendar anEmptyWeek() throws Exception {
        // Syncing after the delete gives later screens the full type list with no built ones.
        Building.deleteAll();
        LocalServer.syncBuildingTypes();
        Calendar weekStart = Calendar.getInstance();
        // Moves the date back to the locale's first day of the current week and the hour to 0,
        // while the minutes and seconds stay as they are now.
        weekStart.set(Calendar.DAY_OF_WEEK, weekStart.getFirstDayOfWeek());
        weekStart.set(Calendar.HOUR_OF_DAY, 0);
        return weekStart;
    }

    /**
     * FileProvider keeps the share paths of the first app that shares, one app per process on a
     * device, while each test here has its own app and cache directory: forgotten around a share.
     */
    private static void forgetSharePaths() throws ReflectiveOperationException {
        // sCache is a private static field, so it is read with setAccessible and a null receiver.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
