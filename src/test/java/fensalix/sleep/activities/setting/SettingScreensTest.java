/*
 * Drives the app's setting screens inside Robolectric, starting each test from a freshly launched
 * main activity and reaching screens by clicking or by calling openScreen. Screens stack as
 * children of root_container, so top() always reads the newest one. Each click is followed by
 * idling the main looper so posted transitions and dialogs exist before the next lookup. The tests
 * share stored state through CoreDataManager, so each one sets what it depends on first, and
 * @After tears the activity down.
 */
package fensalix.sleep.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.models.Building;
import fensalix.sleep.tools.NumberPickerView;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    private org.robolectric.android.controller.ActivityController<YFActivity> controller;

    @org.junit.After
    public void closeScreens() {
        // a main screen left open keeps ticking the shared night state of later tests
        controller.pause().stop().destroy();
    }

    private YFActivity activity;

    @Before
    public void startAtTheMainScreen() {
        // Clears stored buildings and skips the walkthrough so every test starts at the main
        // screen rather than an onboarding flow.
        Building.deleteAll();
        CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        controller = Robolectric.buildActivity(YFActivity.class, main).setup();
        activity = controller.get();
        // Runs tasks the launch posted, so the main screen's views are in place before the first
        // click.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The newest screen is the last child of root_container; with no children getChildAt(-1)
     * yields null.
     */
    private View top() {
        ViewGroup stack = activity.findViewById(R.id.root_container);
        return stack.getChildAt(stack.getChildCount() - 1);
    }

    /**
     * Searches only the top screen, so an id that also exists on a screen underneath is not
     * clicked by mistake.
     */
    private void click(int id) {
        top().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the time dialog from the given row, sets the picker and confirms, leaving the chosen
     * time on the screen behind it.
     */
    private void pick(int rootId, int hour, int minute) {
        click(rootId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.picktime_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.picktime_done).performClick();
        ShadowLooper.idleMainLooper();
    }

    private CharSequence alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void goalTimesUnderFourHoursAreRefusedAndAValidWindowIsSaved() {
        click(R.id.mainview_showtimeroot);
        assertEquals("NewRoundView", top().getClass().getSimpleName());

        pick(R.id.newround_bedtimeroot, 23, 0);
        pick(R.id.newround_waketimeroot, 2, 30);
        click(R.id.newround_savebutton);
        assertEquals(activity.getString(R.string.preset_3_invalid_note), alertMessage().toString());
        // The stored bed time still has hour 0, showing the refused 23:00 was never written.
        assertEquals(0, CoreDataManager.getSuDataManager().getDefaultSleepTime().get(Calendar.HOUR_OF_DAY));

        pick(R.id.newround_waketimeroot, 6, 30);
        click(R.id.newround_savebutton);
        // A valid window still asks for confirmation, and nothing is stored until its positive
        // button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Calendar bed = CoreDataManager.getSuDataManager().getDefaultSleepTime();
        Calendar wake = CoreDataManager.getSuDataManager().getDefaultWakeTime();
        assertEquals(23, bed.get(Calendar.HOUR_OF_DAY));
        assertEquals(6, wake.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, wake.get(Calendar.MINUTE));
    }

    @Test
    public void aThirdAvoidedDayIsRefused() {
        click(R.id.mainview_showtimeroot);
        click(R.id.newround_avoidroot);
        assertEquals("AvoidDayView", top().getClass().getSimpleName());
        RecyclerView list = top().findViewById(R.id.avoidday_list);
        // Without an explicit measure and layout the RecyclerView creates no rows, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Two avoided days are allowed: no alert has been shown yet.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // The third pick is what raises the too-many alert.
        assertEquals(activity.getString(R.string.skip_days_too_many_title), alertMessage().toString());

        click(R.id.avoidday_backbutton);
        assertEquals("NewRoundView", top().getClass().getSimpleName());
    }

    @Test
    public void premiumStaysLockedWhileBillingIsUnpaid() {
        activity.openScreen(R.layout.activity_premium, null, false, false);
        ShadowLooper.idleMainLooper();
        assertEquals("PremiumView", top().getClass().getSimpleName());
        assertEquals(activity.getString(R.string.premium_unlock_action),
                ((TextView) top().findViewById(R.id.premiumview_unlocktext)).getText().toString());

        // With billing unpaid, the unlock click leaves the premium flag false and the button label
        // unchanged.
        click(R.id.premiumview_unlockbutton);
        assertFalse(CoreDataManager.getSfDataManager().isPremium());
        assertEquals(activity.getString(R.string.premium_unlock_action),
                ((TextView) top().findViewById(R.id.premiumview_unlocktext)).getText().toString());
        assertTrue(((TextView) top().findViewById(R.id.premiumview_price)).getText().toString().endsWith("USD $1.99"));
    }

    @Test
    public void restoringWithAWrongOrderNumberIsRefusedByTheServer() throws Exception {
        activity.openScreen(R.layout.activity_premium, null, false, false);
        ShadowLooper.idleMainLooper();
        // PremiumView keeps its restore button hidden; its click opens the dialog as it is wired.
        click(R.id.premiumview_restore);
        Dialog restore = ShadowDialog.getLatestDialog();
        ((EditText) restore.findViewById(R.id.restoredialog_info)).setText("GPA.0000-0000-0000-00000");
        restore.findViewById(R.id.restoredialog_submitbutton).performClick();
        // The server reply arrives off the main thread, so this polls up to 100 times at 50 ms,
        // about five seconds, idling the looper each round so the alert can be shown.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("单号或邮箱输入错误，麻烦再确认一下。", alertMessage().toString());
        // The refusal leaves the restore dialog open so the number can be corrected.
        assertTrue(restore.isShowing());
        assertFalse(CoreDataManager.getSfDataManager().isPremium());
    }

    /**
     * Gives today at the hour given with minutes zeroed; seconds and milliseconds keep the current
     * values, which the tests never compare.
     */
    private static Calendar at(int hour) {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, 0);
        return time;
    }

    @Test
    public void theAlarmTurnsOffAndItsTimeSnapsIntoTheSleepWindow() {
        // Bed 23:00 and wake 07:00 define the night window that the alarm time must lie inside.
        SUDataManager su = CoreDataManager.getSuDataManager();
        su.setDefaultBedTime(at(23));
        su.setDefaultWakeTime(at(7));
        su.setAlarm(Calendar.AM, 7, 0);
        CoreDataManager.getSfDataManager().setNeedNotiAlarm(true);
        activity.openScreen(R.layout.activity_alarmclock, null, false, false);
        ShadowLooper.idleMainLooper();

        ((SwitchButton) top().findViewById(R.id.alarmclock_switch)).setChecked(false);
        assertFalse(CoreDataManager.getSfDataManager().getNeedNotiAlarm());

        NumberPickerView apm = top().findViewById(R.id.alarmclock_apmpickerview);
        NumberPickerView hour = top().findViewById(R.id.alarmclock_hourpickerview);
        apm.smoothScrollToValue(Calendar.PM);   // 19:00 lies between wake and bed: back to 07:00
        // Advances the looper clock two seconds so the scroll animation settles and the snapping
        // logic runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Calendar.AM, apm.getValue());
        // The hour picker value runs one below the hour, so 6 here is 07:00 and the 1 scrolled to
        // below is 02:00.
        assertEquals(6, hour.getValue());
        hour.smoothScrollToValue(1);             // 02:00 lies in the night and stays
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Leaving the screen stores the picked time, which the following asserts read back as AM
        // and hour 2.
        click(R.id.alarmclock_backbutton);

        assertEquals(Calendar.AM, su.getAlarmAmPm());
        assertEquals(2, su.getAlarmHour());
    }

    @Test
    public void aShakingLevelIsChosenAndKept() {
        // Starts from normal so the click on hard is a real change.
        CoreDataManager.getSfDataManager().setShakeDifficulty(ShakeDifficulty.normal);
        activity.openScreen(R.layout.activity_shakingdifficulty, null, false, false);
        ShadowLooper.idleMainLooper();

        click(R.id.shakingdifficulty_hardtext);
        click(R.id.shakingdifficulty_backbutton);

        assertEquals(ShakeDifficulty.hard, CoreDataManager.getSfDataManager().getShakingDifficulty());

        // Reopening the screen shows that it reads the stored level: hard is marked by underline
        // and full opacity.
        activity.openScreen(R.layout.activity_shakingdifficulty, null, false, false);
        ShadowLooper.idleMainLooper();
        TextView hard = top().findViewById(R.id.shakingdifficulty_hardtext);
        assertTrue((hard.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(1f, hard.getAlpha(), 0f);
    }
}
