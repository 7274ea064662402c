/*
 * Takes a fresh install from the walkthrough through the onboarding time pickers. The test then
 * either confirms the summary into the main screen or sees it refused. walkToSummary jumps to the
 * last walkthrough page, taps its start button, sets the bedtime to 11 PM, accepts the reminder
 * question, sets the wake hour and steps through the remaining pages. click() waits before each
 * tap because the buttons drop taps that come too close together. Each test gets a new activity in
 * Before, and After destroys it.
 */
package fensalix.sleep.activities.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.models.Building;
import fensalix.sleep.tools.NumberPickerView;
import fensalix.sleep.tools.coredata.CoreDataManager;

@RunWith(RobolectricTestRunner.class)
public class OnboardingViewTest {
    /**
     * Destroyed after each test.
     */
    private org.robolectric.android.controller.ActivityController<YFActivity> controller;

    @org.junit.After
    public void closeScreens() {
        // a main screen left open keeps ticking the shared night state of later tests
        controller.pause().stop().destroy();
    }

    /**
     * The activity built for the current test.
     */
    private YFActivity activity;

    @Before
    public void freshInstall() {
        // Only the nights are cleared, and the walkthrough flag is not set here, so the launch
        // opens the walkthrough.
        Building.deleteAll();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(YFActivity.class, main).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The most recently added screen in root_container. It is null if the stack is empty.
     */
    private View top() {
        ViewGroup stack = activity.findViewById(R.id.root_container);
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    /**
     * A 150 ms wait per tap stays above the 100 ms gap between the taps that the buttons accept.
     */
    private void click(int id) throws InterruptedException {
        Thread.sleep(150); // the buttons let one click through per 100 ms
        top().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The hour picker is zero-based, so label 11 sets index 10. amPm 0 is used for AM and 1 for
     * PM, so pick(11, 0, 1) means 11:00 PM.
     */
    private void pick(int hourLabel, int minute, int amPm) {
        ((NumberPickerView) top().findViewById(R.id.presetting_pickhr)).setValue(hourLabel - 1);
        ((NumberPickerView) top().findViewById(R.id.presetting_pickmin)).setValue(minute);
        ((NumberPickerView) top().findViewById(R.id.presetting_apmpicker)).setValue(amPm);
    }

    private void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** From the walkthrough's last page to the summary, bed at 11 PM and waking at the hour given. */
    private void walkToSummary(int wakeHour) throws InterruptedException {
        ((ViewPager) top().findViewById(R.id.walkthrough_viewpager)).setCurrentItem(3, false);
        // The jump to page 3 is made without animation, and idling lets the pages attach.
        ShadowLooper.idleMainLooper();
        ViewPager pages = top().findViewById(R.id.walkthrough_viewpager);
        // Every attached page has a start button, but isShown() is true only for the one on the
        // shown page.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View start = pages.getChildAt(i).findViewById(R.id.walkthrough_startbutton);
            if (start.isShown()) start.performClick();
        }
        ShadowLooper.idleMainLooper();
        assertEquals("OnboardingView", top().getClass().getSimpleName());

        // Bedtime is set to 11:00 PM.
        pick(11, 0, 1);
        click(R.id.presetting_button);
        confirmDialog(); // the bedtime-reminder question
        // The wake time uses AM.
        pick(wakeHour, 0, 0);
        click(R.id.presetting_rightbutton);
        click(R.id.presetting_rightbutton); // no skipped days
        click(R.id.presetting_rightbutton);
    }

    @Test
    public void aFreshInstallWalksThroughOnboardingIntoTheMainScreenWithTheTimesStored() throws InterruptedException {
        // 11 PM to 7 AM is an eight-hour window, which the summary accepts.
        walkToSummary(7);
        // Accepts the summary dialog.
        confirmDialog();

        assertEquals("MainView", top().getClass().getSimpleName());
        assertEquals(23, CoreDataManager.getSuDataManager().getDefaultSleepTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(7, CoreDataManager.getSuDataManager().getDefaultWakeTime().get(Calendar.HOUR_OF_DAY));
        // The flag is cleared once onboarding completes.
        assertFalse("later starts open the main screen", CoreDataManager.getSfDataManager().getNeedWalkthrough());
    }

    @Test
    public void aThreeHourWindowIsRefused() throws InterruptedException {
        // 11 PM to 2 AM is three hours, so the last step brings up a refusal dialog instead of the
        // summary.
        walkToSummary(2);

        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.preset_3_invalid_note),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OnboardingView", top().getClass().getSimpleName());
        // Hour 0 shows the sleep time was left unstored, so the refusal wrote nothing.
        assertEquals(0, CoreDataManager.getSuDataManager().getDefaultSleepTime().get(Calendar.HOUR_OF_DAY));
    }
}
