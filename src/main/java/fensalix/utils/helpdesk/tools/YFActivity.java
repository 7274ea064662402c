/*
 * Base activity that keeps Rx subscriptions in a public list and unsubscribes each of them on
 * destroy, so results observed on the main thread stop reaching it.
 */
package fensalix.utils.helpdesk.tools;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class YFActivity extends Activity {

    private final static String TAG = "YFActivity";

    public List<Subscription> subscriptions = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.wtf(TAG, "start unsubscribe");
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }
}
