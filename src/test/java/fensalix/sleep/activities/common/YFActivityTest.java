/*
 * Launches YFActivity from a launcher Intent through launch, which records each controller so that
 * the After method can tear them all down. The screen stack is read as the children of the root
 * container, with the last child on top. The Before method deletes all nights, so each test starts
 * with no sleep data.
 */
package fensalix.sleep.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.R;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.models.Building;
import fensalix.sleep.tools.coredata.CoreDataManager;

@RunWith(RobolectricTestRunner.class)
public class YFActivityTest {
    @Before
    public void noNightsYet() {
        Building.deleteAll();
    }

    // the screens are closed after each test: a main screen left open keeps ticking the shared state
    private static final java.util.List<org.robolectric.android.controller.ActivityController<YFActivity>> launched = new java.util.ArrayList<>();

    @org.junit.After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<YFActivity> c : launched) c.pause().stop().destroy();
        launched.clear();
    }

    private static YFActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        org.robolectric.android.controller.ActivityController<YFActivity> controller = Robolectric.buildActivity(YFActivity.class, main).setup();
        launched.add(controller);
        YFActivity activity = controller.get();
        // Runs posted work so the first screen is in the stack before top reads it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static ViewGroup stack(YFActivity activity) {
        return activity.findViewById(R.id.root_container);
    }

    private static View top(YFActivity activity) {
        ViewGroup stack = stack(activity);
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    @Test
    public void aFreshInstallStartsInTheWalkthroughALaterStartInTheMainScreen() {
        // The walkthrough flag is left as it is here, and the first launch shows the walkthrough.
        YFActivity first = launch();
        assertEquals("WalkthroughView", top(first).getClass().getSimpleName());
        assertTrue(SleepApp.getSharedBundle().getBoolean("firstShow"));

        // The flag is stored, so the next launch in the same test reads it and opens the main
        // screen.
        CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
        YFActivity later = launch();
        assertEquals("MainView", top(later).getClass().getSimpleName());
    }

    @Test
    public void backPopsTheTopScreenAndLeavesFromTheAwakeMainScreen() {
        CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
        YFActivity activity = launch();
        View main = top(activity);

        // Pushing a screen hides the one below with GONE rather than removing it.
        activity.openScreen(R.layout.activity_walkthrough, null, false, false);
        ShadowLooper.idleMainLooper();
        assertEquals(2, stack(activity).getChildCount());
        assertEquals(View.GONE, main.getVisibility());

        // With two screens, back pops the top one and shows the main screen again without
        // finishing.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, stack(activity).getChildCount());
        assertEquals(View.VISIBLE, main.getVisibility());
        assertFalse(activity.isFinishing());

        // With only the main screen left, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
