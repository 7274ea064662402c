package fensalix.sleep.activities.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;

@RunWith(RobolectricTestRunner.class)
public class YFActivityResultTest {
    private static YFActivity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        YFActivity activity = Robolectric.buildActivity(YFActivity.class, main).setup().get();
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
    public void anActivityResultReachesTheTopScreen() {
        CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
        YFActivity activity = launch();
        activity.openScreen(R.layout.activity_statistics, null, false, false);
        ShadowLooper.idleMainLooper();

        // the statistics screen answers result code 666 by opening the premium screen
        shadowOf(activity).callOnActivityResult(1, 666, null);
        ShadowLooper.idleMainLooper();
        assertEquals("PremiumView", top(activity).getClass().getSimpleName());
    }
}
