package fensalix.sleep.activities.social;

import android.app.Activity;
import android.os.Bundle;

import fensalix.sleep.R;

/**
 * The circle invitations screen, where leaving the new-circle screen leads.
 */
public class SocialInvitationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_invitation);
        findViewById(R.id.socialinvitation_backbutton).setOnClickListener(v -> finish());
    }
}
