package fensalix.sleep.activities.social;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.R;

@RunWith(RobolectricTestRunner.class)
public class CircleCoachmarkDialogTest {

    @Test
    public void okRunsTheFinishActionAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final boolean[] finished = {false};
        CircleCoachmarkDialog dialog = new CircleCoachmarkDialog(unit -> finished[0] = true);
        dialog.show(activity.getSupportFragmentManager(), "coachmark");
        activity.getSupportFragmentManager().executePendingTransactions();

        dialog.requireView().findViewById(R.id.circlecoachmarkdialog_okbutton).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(finished[0]);
        assertFalse(dialog.isAdded());
    }
}
