package fensalix.utils.helpdesk.activities.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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
        assertEquals(RuntimeEnvironment.getApplication().getString(fensalix.sleep.R.string.unknown_session_info),
                shadowOf(dialog).getMessage().toString());
    }
}
