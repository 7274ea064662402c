/*
 * Base activity that keeps RxJava subscriptions in a public list and unsubscribes each one when
 * the activity is destroyed.
 */
package fensalix.utils.tools;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public class YFActivity extends Activity {

    private static final String TAG = "YFActivity";
    /**
     * Callers add subscriptions here so that pending callbacks stop at onDestroy rather than
     * reaching a destroyed activity.
     */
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
