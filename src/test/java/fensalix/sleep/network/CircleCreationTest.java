/*
 * Drives the circle-creation screen under Robolectric against the local server. One test clicks
 * create with no name and expects an alert and no navigation. It then names the circle, waits for
 * SocialCircleActivity to be started, and fetches the stored circle. The other test expires every
 * server session before clicking, waits for the session-expired dialog fragment, and checks that
 * recreating the activity drops it. Both tests poll the main looper in 50 ms steps, at most 100
 * times, because the server answers asynchronously.
 */
package fensalix.sleep.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Response;

import fensalix.sleep.R;
import fensalix.sleep.activities.social.SocialCircleActivity;
import fensalix.sleep.activities.social.SocialCreateCirlceActivity;
import fensalix.sleep.models.circle.Circle;

/** A signed-in user creates a circle on its screen; the server stand-in keeps it; a 403 shows the session-expired dialog. */
@RunWith(RobolectricTestRunner.class)
public class CircleCreationTest {
    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    @Test
    public void aNamedCircleIsKeptByTheServerAnEmptyNameIsRefused() throws Exception {
        // Signing up first puts a session cookie in the app's client, so the create call runs as
        // this user.
        LocalServer.signUp("circle" + System.nanoTime() + "@example.com", "secret1");
        SocialCreateCirlceActivity activity = Robolectric.buildActivity(SocialCreateCirlceActivity.class).setup().get();

        activity.findViewById(R.id.socialnewgoal_createbutton).performClick();
        // The refusal dialog is shown through the main looper, so queued work runs before the
        // dialog is looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.social_newgoal_circle_name_empty_error),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // An empty name must not lead to the next screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Thread.sleep(150); // the button lets one click through per 100 ms
        ((EditText) activity.findViewById(R.id.socialnewgoal_circlenametext)).setText("Early birds");
        activity.findViewById(R.id.socialnewgoal_createbutton).performClick();
        Intent next = null;
        // Waits up to about 5 s (100 × 50 ms). Each round runs posted main-thread work, and the
        // loop stops once the screen has asked to start an activity.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(SocialCircleActivity.class.getName(), next.getComponent().getClassName());

        Response<Circle> mine = CircleNao.fetchMyCircle().blockingGet();
        assertEquals(200, mine.code());
        // The test sets only the name, so the fetched circle's wake hour of 7 is not something the
        // test supplied.
        assertEquals(7, mine.body().getWakeHour());
    }

    @Test
    public void aSessionThatRanOutShowsTheSessionExpiredDialog() throws Exception {
        LocalServer.signUp("expired" + System.nanoTime() + "@example.com", "secret1");
        // With every session expired, the next authenticated call is refused even though the app
        // still holds its cookie.
        LocalServer.server.expireSessions();
        ActivityController<SocialCreateCirlceActivity> controller = Robolectric.buildActivity(SocialCreateCirlceActivity.class).setup();
        SocialCreateCirlceActivity activity = controller.get();

        ((EditText) activity.findViewById(R.id.socialnewgoal_circlenametext)).setText("Night owls");
        activity.findViewById(R.id.socialnewgoal_createbutton).performClick();
        DialogFragment error = null;
        for (int i = 0; i < 100 && error == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            // The loop stops as soon as a fragment with this tag has been added.
            error = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("error_dialog_2");
        }
        assertEquals(activity.getString(R.string.fail_message_session_expired),
                ((TextView) error.getView().findViewById(R.id.socialerror_message)).getText().toString());
        // A failed create must leave the user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // re-created by the system, the dialog has no message left to show: it closes
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // The recreated activity has its own fragment manager, and the tag lookup there must find
        // nothing.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("error_dialog_2"));
    }
}
