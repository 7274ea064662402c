/*
 * Shows CircleCoachmarkDialog on a plain FragmentActivity, checks its text, checks that OK runs
 * the finish action and removes the dialog, and checks that the fragment is restored under its tag
 * after the activity is recreated.
 */
package fensalix.sleep.activities.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.R;

@RunWith(RobolectricTestRunner.class)
public class CircleCoachmarkDialogTest {

    @Test
    public void okRunsTheFinishActionAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final boolean[] finished = {false};
        // The finish action sets a flag so the test can see it ran.
        CircleCoachmarkDialog dialog = new CircleCoachmarkDialog(unit -> finished[0] = true);
        dialog.show(activity.getSupportFragmentManager(), "coachmark");
        // Runs the show transaction at once so requireView() has a view to return.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(activity.getString(R.string.circle_coachmark_title),
                ((TextView) dialog.requireView().findViewById(R.id.circlecoachmarkdialog_title)).getText().toString());
        assertEquals(activity.getString(R.string.circle_coachmark_description),
                ((TextView) dialog.requireView().findViewById(R.id.circlecoachmarkdialog_description)).getText().toString());

        dialog.requireView().findViewById(R.id.circlecoachmarkdialog_okbutton).performClick();
        // Lets the dismissal posted by the click complete before isAdded is checked.
        ShadowLooper.idleMainLooper();

        assertTrue(finished[0]);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void theDialogSurvivesTheActivityBeingRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        new CircleCoachmarkDialog(unit -> { }).show(controller.get().getSupportFragmentManager(), "coachmark");
        controller.get().getSupportFragmentManager().executePendingTransactions();

        // Recreation destroys the activity and builds a new one, whose fragment manager restores
        // saved fragments.
        controller.recreate();

        // Looked up through the new activity, which proves the fragment manager restored it rather
        // than the test keeping it alive.
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("coachmark"));
    }
}
