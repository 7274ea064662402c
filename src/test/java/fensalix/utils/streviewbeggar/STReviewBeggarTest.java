/*
 * Shows STReviewBeggar's prompts in bare FragmentActivity screens and inspects the dialog fragment
 * tagged review_beggar. Clicks are reported through callback into actions in order, so each test
 * compares the whole list. The tests cover six cases: the free-reward prompt closing after its
 * button, and the success-and-rate prompt closing on close. They also cover its button opening the
 * store page, default texts when all are null, toString on a new instance, no prompt after
 * recreation, and a prompt on a second screen after the first is destroyed.
 */
package fensalix.utils.streviewbeggar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class STReviewBeggarTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<ActionType> actions = new ArrayList<>();
    private final STRBClickCallback callback = new STRBClickCallback() {
        @Override
        public void onAction(ActionType actionType) {
            actions.add(actionType);
        }
    };

    /**
     * Runs pending fragment transactions and then queued main-thread work, so a prompt just
     * requested is attached, or a dismissed one removed, before the lookup. Null means no prompt
     * is shown.
     */
    private static DialogFragment shownPrompt(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("review_beggar");
    }

    @Test
    public void freeRewardPromptShowsAndItsButtonReportsAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The title and button text given here replace the texts the prompt type would show by
        // default.
        STReviewBeggar.Companion.getInstance(activity).withTitle("Free building").withButtonText("Rate")
                .showFreeReward(activity, false, callback);

        DialogFragment prompt = shownPrompt(activity);
        prompt.requireDialog().findViewById(R.id.strb_dialog_button).performClick();
        // Lets the dismissal triggered by the click run before checking that the fragment is gone.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(ActionType.BUTTON), actions);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("review_beggar"));
    }

    @Test
    public void successAndRateCloseClosesAndButtonOpensTheStorePage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        STReviewBeggar beggar = STReviewBeggar.Companion.getInstance(activity);
        beggar.showSuccessAndRate(activity, true, "Thanks", "Rate us", null, "Rate", null, callback);

        shownPrompt(activity).requireDialog().findViewById(R.id.strb_dialog_close).performClick();
        // Close reports CLOSE, and unlike the button below it starts no activity.
        assertEquals(List.of(ActionType.CLOSE), actions);
        assertNull(shownPrompt(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same instance shows the prompt again once the first one has closed.
        beggar.showSuccessAndRate(activity, true, "Thanks", "Rate us", null, "Rate", null, callback);
        shownPrompt(activity).requireDialog().findViewById(R.id.strb_dialog_button).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent uses the market scheme with this app's package name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void aPromptWithoutTextsShowsItsTypesOwn() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // as the main screen asks after a fine building: no title, text or button
        STReviewBeggar.Companion.getInstance(activity)
                .showSuccessAndRate(activity, null, null, null, null, null, null, callback);

        ViewGroup prompt = (ViewGroup) shownPrompt(activity).requireView();
        // Children 1 and 2 of the prompt's root view are taken as the title and description, so
        // this depends on the layout's child order.
        assertEquals(activity.getString(R.string.strb_success_and_rate_title), ((TextView) prompt.getChildAt(1)).getText().toString());
        assertEquals(activity.getString(R.string.strb_success_and_rate_description), ((TextView) prompt.getChildAt(2)).getText().toString());
        assertEquals(activity.getString(R.string.strb_success_and_rate_button),
                ((TextView) prompt.findViewById(R.id.strb_dialog_button)).getText().toString());
    }

    @Test
    public void describesItselfRightAfterItIsMade() {
        // A new instance reports zero elapsed days in its text form.
        assertTrue(new STReviewBeggar(RuntimeEnvironment.getApplication()).toString().contains("dayElapsed:0"));
    }

    @Test
    public void aPromptDoesNotComeBackWhenItsScreenIsRecreated() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        STReviewBeggar.Companion.getInstance(controller.get()).showFreeRewardWithoutLogic(controller.get(), false, callback);
        assertNotNull(shownPrompt(controller.get()));

        // After recreation, lookups go to the new activity's fragment manager, where the prompt
        // must not be restored.
        controller.recreate();
        assertNull(shownPrompt(controller.get()));
    }

    @Test
    public void aPromptShowsAfterTheScreenOfTheLastOneClosed() {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        STReviewBeggar beggar = STReviewBeggar.Companion.getInstance(first.get());
        beggar.showFreeRewardWithoutLogic(first.get(), false, callback);
        assertNotNull(shownPrompt(first.get()));
        // The first screen is taken all the way down, and the same instance must still show the
        // prompt on the second screen.
        first.pause().stop().destroy();

        FragmentActivity second = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        beggar.showFreeRewardWithoutLogic(second, false, callback);
        assertNotNull(shownPrompt(second));
    }
}
