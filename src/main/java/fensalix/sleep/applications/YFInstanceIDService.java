/*
 * Keeps the Firebase instance ID token stored locally and sends it to the server when a user id is
 * known. onStartCommand calls onTokenRefresh itself when the start intent carries the instance ID
 * event action, then stops the service for that start ID. onTokenRefresh saves the current token
 * in SUDataManager and posts it through SleepApiService.updateFcmToken.
 */
package fensalix.sleep.applications;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Response;

import rx.Subscriber;

import fensalix.sleep.models.PushModel;
import fensalix.sleep.network.SleepApiService;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

public class YFInstanceIDService extends FirebaseInstanceIdService {
    // firebase-iid 21.1.0's FirebaseInstanceIdService no longer hands the token refresh event it is
    // started with to onTokenRefresh, as the earlier versions did.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.firebase.INSTANCE_ID_EVENT".equals(intent.getAction())) onTokenRefresh();
        // Each start is stopped as soon as it is handled, and START_NOT_STICKY keeps the system
        // from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // update this to server, etc.
        SUDataManager sudm = CoreDataManager.getSuDataManager();
        sudm.setFcmToken(refreshedToken);

        // With a user id of zero or less, the token is only stored locally and no request is made.
        if (sudm.getUserId() > 0) {
            PushModel tuples = new PushModel(0, refreshedToken);
            SleepApiService.updateFcmToken(sudm.getUserId(), tuples).subscribe(new Subscriber<Response<Void>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onNext(Response<Void> response) {
                    // The subscriber drops itself after the first response.
                    unsubscribe();
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }
}
