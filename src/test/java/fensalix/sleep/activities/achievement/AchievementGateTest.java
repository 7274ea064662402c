/*
 * Signs a user in by id, checks that premium is off, launches YFActivity and opens the achievement
 * layout on it. It then lets the main looper run for a second before reading the placeholder's
 * texts and the grid's item count. The texts helper gathers the text of every TextView below a
 * view. The After method tears the activity down.
 */
package fensalix.sleep.activities.achievement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * With billing unpaid the achievements stay behind the premium gate, even for a signed-in user:
 * the screen shows the premium placeholder and no list.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementGateTest {
    private org.robolectric.android.controller.ActivityController<YFActivity> controller;

    /** A main screen left open keeps ticking the shared night state of later tests. */
    @org.junit.After
    public void closeScreens() {
        controller.pause().stop().destroy();
    }


    /**
     * Depth-first, in child order: each TextView adds its text plus a newline, and any other leaf
     * adds nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void unpaidStaysBehindPremiumGate() {
        CoreDataManager.getSuDataManager().setUserId(7);
        // A precondition: the gate is checked with premium off.
        assertFalse(CoreDataManager.getSfDataManager().isPremium());

        controller = Robolectric.buildActivity(YFActivity.class).setup();
        YFActivity activity = controller.get();
        activity.openScreen(R.layout.activity_achievement, null, false, false);
        // Advances the clock by a second, running work posted with delays up to then.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        FrameLayout placeholder = activity.findViewById(R.id.achievementview_placeholderroot);
        String shown = texts(placeholder);
        assertTrue(shown.contains(activity.getString(R.string.need_premium_content)));
        // A count of 0 shows the gate left the grid without items.
        assertEquals(0, ((android.widget.GridView) activity.findViewById(R.id.achievementview_gridview)).getCount());
    }
}
