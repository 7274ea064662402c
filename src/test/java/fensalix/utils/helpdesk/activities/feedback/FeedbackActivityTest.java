/*
 * Exercises the helpdesk screens opened through YFFBConfig under Robolectric. Without a session
 * token the list screen shows an unknown-session alert. The new-feedback dialog keeps its send
 * button unclickable until text is entered. With a user signed up over plain HTTP, a thread and a
 * reply are posted, shown, and listed again by freshly built screens. waitFor advances the main
 * looper's clock in 100 ms steps, so throttled clicks and asynchronous answers get processed.
 */
package fensalix.utils.helpdesk.activities.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fensalix.sleep.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void helpdeskOpensAndRefusesToLoadWithoutASession() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No authenticate token is set here, so the list screen has no session to load with.
        YFFBConfig.create(RuntimeEnvironment.getApplication()).setProjectId(3).setUserId(7).startActivity(host);

        // Under Robolectric, startActivity only records the intent, so the test builds the
        // activity from it itself.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FeedbackActivity.class, started).setup();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_session_info),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void newFeedbackCannotBeSentEmpty() {
        YFFBConfig.create(RuntimeEnvironment.getApplication());
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.feedback_fab).performClick();

        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        // With empty text the send button must be unclickable; setText alone must enable it,
        // without any further event.
        assertFalse(dialog.findViewById(R.id.dialog_feedback_send).isClickable());
        ((EditText) dialog.findViewById(R.id.dialog_feedback_edittext)).setText("The alarm is late");
        assertTrue(dialog.findViewById(R.id.dialog_feedback_send).isClickable());
    }

    @Test
    public void aFeedbackThreadAndAReplyArePostedAndListed() throws Exception {
        String json = "{\"user\":{\"email\":\"fb" + System.nanoTime() + "@example.com\",\"password\":\"secret1\"}}";
        // This sign-up uses a plain OkHttpClient rather than the app's client. The base URL comes
        // from the fensalix.sleep.server system property, and id and remember_token are read from
        // the JSON answer.
        Request signUp = new Request.Builder().url(System.getProperty("fensalix.sleep.server") + "users")
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        JsonObject user;
        try (Response response = new OkHttpClient().newCall(signUp).execute()) {
            user = JsonParser.parseString(response.body().string()).getAsJsonObject();
        }

        // As the settings' feedback row opens it.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike the first test, this config carries the server's user id and remember_token.
        YFFBConfig.create(RuntimeEnvironment.getApplication()).setUserId(user.get("id").getAsInt())
                .setAuthenticateToken(user.get("remember_token").getAsString()).setBuildNumber(73).startActivity(host);
        FeedbackActivity list = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView threads = list.findViewById(R.id.feedback_recyclerview);

        list.findViewById(R.id.feedback_fab).performClick();
        FeedbackDialog dialog = (FeedbackDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_feedback_edittext)).setText("The alarm is late");
        dialog.findViewById(R.id.dialog_feedback_send).performClick();
        // Waits until the list's adapter holds exactly one thread.
        waitFor(() -> threads.getAdapter().getItemCount() == 1);

        threads.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the first row started the detail screen, so its intent is taken from the list
        // activity's started intents.
        FbDetailActivity detail = Robolectric.buildActivity(FbDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        RecyclerView replies = detail.findViewById(R.id.feedback_recyclerview);
        detail.findViewById(R.id.feedback_fab).performClick();
        ReplyDialog reply = (ReplyDialog) ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.dialog_reply_edittext)).setText("Since the update");
        reply.findViewById(R.id.dialog_reply_send).performClick();
        waitFor(() -> replies.getAdapter().getItemCount() == 1);

        // Both are listed when the screens load again from the server.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, list.getIntent()).setup().get();
        RecyclerView listedThreads = again.findViewById(R.id.feedback_recyclerview);
        waitFor(() -> listedThreads.getAdapter().getItemCount() == 1);
        FbDetailActivity detailAgain = Robolectric.buildActivity(FbDetailActivity.class, detail.getIntent()).setup().get();
        RecyclerView listedReplies = detailAgain.findViewById(R.id.feedback_recyclerview);
        waitFor(() -> listedReplies.getAdapter().getItemCount() == 1);
    }

    /** Runs the main looper (and its clock, for the send button's 500 ms throttle) until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 200 rounds. Each round moves the looper clock 100 ms, running due tasks,
        // then sleeps 20 ms so background threads can answer. That adds up to about 4 s of real
        // time and 20 s of looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // Checked again after the loop, so a timeout fails here with this condition.
        assertTrue(done.getAsBoolean());
    }
}
