package fensalix.sleep.activities.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * The account part of the profile screen (layout_profilesettings): logging out clears the
 * signed-in user from the device, then runs the logout action.
 */
public class ProfileSettingView extends LinearLayout {
    private Action1<Void> logoutAction;

    /** How the user stands with the partner app's referral, which decides the redeem dialog. */
    public enum ForestReferralType {
        member, user, unsupported, not_installed
    }

    public ProfileSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.profilesettings_logout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                CoreDataManager.getSuDataManager().deleteUser();
                if (logoutAction != null) {
                    logoutAction.call(null);
                }
            }
        });
    }

    public void setLogoutAction(Action1<Void> logoutAction) {
        this.logoutAction = logoutAction;
    }
}
