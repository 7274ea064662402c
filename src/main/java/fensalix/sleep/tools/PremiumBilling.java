package fensalix.sleep.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import rx.functions.Action1;

/**
 * The premium screen's store billing. Billing is not rebuilt here: no store is reached, so no
 * price is reported (the screen shows its own fallback price), a purchase never completes and no
 * result sets premium. The user stays unpaid; only a restore that the server accepts
 * (RestoreDialog) or a test's own call to SFDataManager.setPremium makes the user premium.
 */
public class PremiumBilling {

    public void loadPrice(Activity activity, Action1<String> priceAction) {
    }

    public void start(Activity activity) {
    }

    public void purchase(Activity activity) {
    }

    public void stop(Context context) {
    }

    public void handleResult(Context context, int requestCode, int resultCode, Intent data) {
    }
}
