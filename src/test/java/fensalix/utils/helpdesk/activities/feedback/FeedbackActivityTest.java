package fensalix.utils.helpdesk.activities.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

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
        YFFBConfig.create(RuntimeEnvironment.getApplication()).setProjectId(3).setUserId(7).startActivity(host);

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
        assertFalse(dialog.findViewById(R.id.dialog_feedback_send).isClickable());
        ((EditText) dialog.findViewById(R.id.dialog_feedback_edittext)).setText("The alarm is late");
        assertTrue(dialog.findViewById(R.id.dialog_feedback_send).isClickable());
    }
}
