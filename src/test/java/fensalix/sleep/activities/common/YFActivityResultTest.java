/*
 * Launches YFActivity as the launcher does and opens the statistics screen on it. It then delivers
 * an activity result through the shadow and checks which screen ends up on top of the root
 * container.
 */
package fensalix.sleep.activities.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.R;
import fensalix.sleep.models.Building;
import fensalix.sleep.tools.coredata.CoreDataManager;

@RunWith(RobolectricTestRunner.class)
public class YFActivityResultTest {
    private ActivityController<YFActivity> controller;

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void anActivityResultReachesTheTopScreen() {
        // a new user: no nights yet, so the statistics screen shows its empty scene
        Building.deleteAll();
        // Skips the walkthrough so that the launch lands on the main screen.
        CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(YFActivity.class, main).setup();
        YFActivity activity = controller.get();
        activity.openScreen(R.layout.activity_statistics, null, false, false);
        ShadowLooper.idleMainLooper();

        // the statistics screen answers result code 666 by opening the premium screen
        shadowOf(activity).callOnActivityResult(1, 666, null);
        ShadowLooper.idleMainLooper();
        ViewGroup stack = activity.findViewById(R.id.root_container);
        // Compared by simple class name, so the check needs no reference to PremiumView's type.
        assertEquals("PremiumView", stack.getChildAt(stack.getChildCount() - 1).getClass().getSimpleName());
    }
}
