/*
 * Exercises the settings list as the app reaches it, by launching the main activity and tapping
 * the menu's setting entry. row() lays the RecyclerView out tall enough to find any row by its
 * title, and waitFor() alternates advancing the main looper with short real sleeps so network
 * replies from other threads can arrive. Some tests talk to a LocalServer for sign-up, password
 * reset and receipt restore, and others relaunch the activity to prove a value survives. Every
 * launched controller is recorded so @After destroys all of them.
 */
package fensalix.sleep.activities.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.constants.ConfigKey;
import fensalix.sleep.models.Building;
import fensalix.sleep.network.LocalServer;
import fensalix.sleep.network.ReceiptNao;
import fensalix.sleep.network.config.SyncManager;
import fensalix.sleep.network.model.receipt.RestoreReceipt;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.utils.helpdesk.activities.feedback.FeedbackActivity;
import fensalix.utils.stuikit.core.button.GeneralButton;
import fensalix.utils.stuserdefaults.UserDefaults;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * The settings list (SettingsView), opened from the main screen's menu as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsViewTest {
    /**
     * Holds every controller created, including relaunches, so closeScreens can destroy each one.
     */
    private final List<ActivityController<YFActivity>> launched = new ArrayList<>();
    private YFActivity activity;

    @Before
    public void openSettings() throws Exception {
        // Removes stored buildings and disables the walkthrough so launch lands on the main
        // screen.
        Building.deleteAll();
        CoreDataManager.getSfDataManager().setNeedWalkthrough(false);
        launch();
    }

    @After
    public void closeScreens() {
        for (ActivityController<YFActivity> c : launched) c.pause().stop().destroy();
    }

    private void launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<YFActivity> controller = Robolectric.buildActivity(YFActivity.class, main).setup();
        launched.add(controller);
        activity = controller.get();
        // Idles once after setup so the menu exists, and again after the click so the settings
        // screen is on top.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.realmenu_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int title) {
        return row(activity.getString(title));
    }

    /** The laid-out row with this title. */
    private View row(String title) {
        ViewGroup stack = activity.findViewById(R.id.root_container);
        // The settings list belongs to the last child of root_container, the screen on top.
        RecyclerView list = stack.getChildAt(stack.getChildCount() - 1).findViewById(R.id.settingview_recyclerview);
        // A 4000-pixel height lets the list create rows well below a normal screen, so titles near
        // the end can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.setting_cell_title)).getText().toString().equals(title)) return row;
        }
        // Fails the test with the missing title rather than returning null.
        throw new AssertionError("no row " + title);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, each advancing looper time by 100 ms and sleeping 20 ms of real time,
        // about six seconds of waiting before the final assert fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void aSwitchIsKeptAfterARestart() {
        SwitchButton holiday = row(R.string.settings_holiday_theme).findViewById(R.id.setting_cell_switch);
        boolean was = holiday.isChecked();
        holiday.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Destroying and clearing before relaunching means @After only destroys the new
        // controller.
        closeScreens();
        launched.clear();
        launch();
        // The relaunched list must show the flipped value, so the switch state was stored, not
        // just drawn.
        assertEquals(!was, ((SwitchButton) row(R.string.settings_holiday_theme).findViewById(R.id.setting_cell_switch)).isChecked());
    }

    @Test
    public void theSyncAndShakingRowsShowTheLastSyncAndTheLevel() {
        // Truncates now to a whole minute, then goes back an hour: 10:37:45 becomes 09:37:00.
        Date synced = new Date(System.currentTimeMillis() / 60000 * 60000 - 3600_000L);
        CoreDataManager.getSuDataManager().setLastUpdatedAt(synced);
        // Relaunching makes the list read the new sync time instead of the value shown at setup.
        closeScreens();
        launched.clear();
        launch();
        TextView time = row(R.string.settings_sync).findViewById(R.id.setting_cell_right_text);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals(DateFormatUtils.format(synced.getTime()), time.getText().toString());
        TextView level = row(R.string.settings_shaking).findViewById(R.id.setting_cell_right_text);
        assertEquals(View.VISIBLE, level.getVisibility());
        // The level text is the label resource of whatever difficulty is stored, not a fixed
        // value.
        assertEquals(activity.getString(CoreDataManager.getSfDataManager().getShakingDifficulty().getLabel()), level.getText().toString());
    }

    @Test
    public void signUpAndSignInFromTheLoginRowUploadTheReceipt() throws Exception {
        // A nanoTime-based address keeps each run's account unique on the server.
        String email = "set" + System.nanoTime() + "@example.com";
        row(R.string.settings_sign_in).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_go_signup).performClick();
        type(dialog, R.id.edit_username, "Sam");
        type(dialog, R.id.edit_email_signup, email);
        type(dialog, R.id.edit_password_signup, "secret1");
        type(dialog, R.id.edit_confirm_password, "secret1");
        dialog.findViewById(R.id.image_checkbox).performClick();
        dialog.findViewById(R.id.button_signup).performClick();
        // Sign-up finishes on another thread; a positive user id marks success.
        waitFor(() -> CoreDataManager.getSuDataManager().getUserId() > 0);
        assertEquals("Sam", CoreDataManager.getSuDataManager().getUserName());

        // Signed out again, a premium user signs in: the receipt reaches the server for the account.
        CoreDataManager.getSuDataManager().deleteUser();
        // The receipt is stored before sign-in, so the login flow is what must upload it.
        CoreDataManager.getSfDataManager().setPremiumReceipt("receipt-" + email);
        // The login row is found by the signed-up name it showed before sign-out.
        row("Sam").performClick();
        Dialog signIn = ShadowDialog.getLatestDialog();
        type(signIn, R.id.edit_email_login, email);
        type(signIn, R.id.edit_password_login, "secret1");
        signIn.findViewById(R.id.button_login).performClick();
        waitFor(() -> CoreDataManager.getSuDataManager().getUserId() > 0);
        int restored = 0;
        // The upload is asynchronous, so restore is retried up to 40 times until the server
        // answers 200.
        for (int i = 0; i < 40 && restored != 200; i++) {
            restored = LocalServer.await(ReceiptNao.restore(new RestoreReceipt(null, null, null, "receipt-" + email))).code();
        }
        assertEquals(200, restored);
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeTheServerSends() throws Exception {
        String email = "reset" + System.nanoTime() + "@example.com";
        // The account is created directly on the server so only the reset flow is tested through
        // the UI.
        int userId = LocalServer.signUp(email, "old1").getUserId();
        row(R.string.settings_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.forgot_password_send_code), ((GeneralButton) dialog.findViewById(R.id.forgotpassword_email_submit_button)).getButtonText());
        type(dialog, R.id.forgotpassword_email_email, email);
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The local server prints the reset code to standard output; it is captured here and
        // restored in finally even if waiting fails.
        System.setOut(new PrintStream(log, true));
        try {
            dialog.findViewById(R.id.forgotpassword_email_submit_button).performClick();
            // The validation code field appearing means the dialog has moved to its second step.
            waitFor(() -> dialog.findViewById(R.id.forgotpassword_validate_validation_code) != null);
        } finally {
            System.setOut(out);
        }
        // The email is quoted because its dots would otherwise match any character.
        Matcher code = Pattern.compile(Pattern.quote(email) + ": (\\d+)").matcher(log.toString());
        assertTrue(code.find());

        type(dialog, R.id.forgotpassword_validate_validation_code, code.group(1));
        type(dialog, R.id.forgotpassword_validate_new_password, "new2");
        type(dialog, R.id.forgotpassword_validate_confirm_password, "new2");
        assertEquals(activity.getString(R.string.save), ((GeneralButton) dialog.findViewById(R.id.forgotpassword_validate_submit_button)).getButtonText());
        dialog.findViewById(R.id.forgotpassword_validate_submit_button).performClick();
        // A closed dialog marks the save as done, followed by the confirmation alert.
        waitFor(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.forgot_password_done), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Signing in with the new password returns the same user id, so the existing account was
        // changed.
        assertEquals(userId, LocalServer.signIn(email, "new2").getUserId());
    }

    @Test
    public void aLongPressOnTheTitleUploadsTheLog() throws Exception {
        // A long press on the title starts the log upload, reported by an alert.
        activity.findViewById(R.id.settingview_title).performLongClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Log uploaded!"));
    }

    @Test
    public void exportCsvGoesOutThroughTheShareChooser() throws Exception {
        // the launch's sync round ends and drops its callbacks 500 ms later, with those of a round begun by then
        boolean[] busy = {true};
        // Tracks the sync busy flag so the export starts only after the launch's sync round.
        Disposable watch = SyncManager.observeBusy(b -> busy[0] = b);
        waitFor(() -> !busy[0]);
        watch.dispose();
        // 600 ms outlasts the 500 ms delay after which the finished round drops its callbacks.
        Thread.sleep(600);
        row(R.string.settings_export_csv).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        waitFor(() -> !loading.isShowing());   // the export's own thread closes it

        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/csv", share.getType());
        // The shared file comes through a content URI rather than a file path.
        assertEquals(Uri.parse("content://fensalix.sleep.share/csv/buildings.csv"), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theFeedbackRowOpensTheHelpdeskAfterTheTerms() {
        // A positive user id makes the app treat the user as signed in.
        CoreDataManager.getSuDataManager().setUserId(7);
        // With this flag false the feedback row leads to FeedbackActivity, as asserted below.
        UserDefaults.put(activity, ConfigKey.android_intercom_enabled.name(), false);
        row(R.string.feedback_title).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        // Starts the feedback activity from the captured intent and tears it down, so it must be
        // buildable from that intent.
        Robolectric.buildActivity(FeedbackActivity.class, started).setup().pause().stop().destroy();
    }
}
