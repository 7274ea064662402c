/*
 * Relays beacon push messages from the push receiver to subscribers through one static
 * PublishSubject, and observes them on the Android main thread. A PublishSubject emits only to
 * current subscribers, so messages delivered before a subscription are not replayed.
 */
package fensalix.sleep.applications;

import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class MiPushManager {

    public static final String STARTED_MSG = "started";
    public static final String JOINED_MSG = "joined";
    public static final String LEFT_MSG = "left";
    public static final String DEAD_MSG = "dead";

    private static PublishSubject<Map<String, String>> mipushSubject = PublishSubject.create();

    public static Subscription subscribeBeaconMiPush(Action1<Map<String, String>> subscriber) {
        // The returned Subscription must be unsubscribed by the caller; otherwise the subject
        // keeps the action alive.
        return mipushSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public static void deliverBeaconMiPush(Map<String, String> msg) {
        mipushSubject.onNext(msg);
    }

}
