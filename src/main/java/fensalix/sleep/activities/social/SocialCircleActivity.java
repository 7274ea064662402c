package fensalix.sleep.activities.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import fensalix.sleep.R;

/**
 * The user's circle. Opened right after the circle is made with is_first_invite, which shows the
 * hint to invite friends.
 */
public class SocialCircleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_circle);

        boolean firstInvite = getIntent().getBooleanExtra("is_first_invite", false);
        findViewById(R.id.socialcircle_invitehint).setVisibility(firstInvite ? View.VISIBLE : View.GONE);
        findViewById(R.id.socialcircle_backbutton).setOnClickListener(v -> finish());
    }
}
