package fensalix.sleep.activities.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialCircleProgressViewTest {

    @Test
    public void theWonderButtonShowsOnlyWhenTheGoalIsReachedAndRunsItsAction() {
        SocialCircleProgressView view = new SocialCircleProgressView(RuntimeEnvironment.getApplication(), null);
        // Children in the order the view adds them: overlay bar, bar, count, max, finish button.
        View finishButton = view.getChildAt(4);
        final boolean[] tapped = {false};
        view.setFinishButtonAction(unit -> tapped[0] = true);
        // The view starts in its loading state; the circle's numbers arrive after loading.
        view.setLoadingVisible(false);

        view.updateProgress(7, 6, false);
        assertEquals(View.GONE, finishButton.getVisibility());
        assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());

        view.updateProgress(7, 7, false);
        assertEquals(View.VISIBLE, finishButton.getVisibility());
        assertEquals(7, view.getMax());
        finishButton.performClick();
        assertTrue(tapped[0]);
    }
}
