/*
 * Sends the broadcasts of two push services to the app's own receivers and checks the
 * notifications they post. A third test checks the Firebase token-refresh path. Each broadcast is
 * delivered by idling the main looper, and the posted notification is then read back from
 * ShadowNotificationManager. The token test signs a user up on LocalServer and puts a token into
 * firebase-iid's preference store. It then starts YFInstanceIDService and expects the token both
 * stored locally and uploaded for that user.
 */
package fensalix.sleep.applications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import fensalix.sleep.R;
import fensalix.sleep.network.LocalServer;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    /**
     * One action carries title and body inside a JSON content extra, while the other carries them
     * as separate extras.
     */
    @Test
    public void aPushMessageAtEachReceiverPostsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // setPackage makes the broadcast explicit, so it reaches this app's receivers.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", "{\"title\":\"Town\",\"body\":\"A wonder was built\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The first notification posted is the one from this broadcast.
        Notification xg = notifications.getAllNotifications().get(0);
        assertEquals("A wonder was built", shadowOf(xg).getContentText().toString());

        // Cleared so that get(0) below is the second receiver's notification.
        manager.cancelAll();
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("title", "Circle").putExtra("body", "You were invited"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification mi = notifications.getAllNotifications().get(0);
        assertEquals("Circle", shadowOf(mi).getContentTitle().toString());
    }

    @Test
    public void aPushNamingATitleKeyThisVersionLacksStillShowsItsBody() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // title_loc_key names a string resource the app lacks, and the body must still show.
        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", "{\"title_loc_key\":\"no_such_key_in_this_version\",\"body\":\"A wonder was built\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification xg = notifications.getAllNotifications().get(0);
        assertEquals("A wonder was built", shadowOf(xg).getContentText().toString());

        manager.cancelAll();
        // The same missing key is sent through the second receiver's separate extras.
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("title_loc_key", "no_such_key_in_this_version").putExtra("body", "You were invited"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification mi = notifications.getAllNotifications().get(0);
        assertEquals("You were invited", shadowOf(mi).getContentText().toString());
    }

    @Test
    public void aTokenRefreshStoresTheTokenAndUploadsItForTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SUDataManager sudm = CoreDataManager.getSuDataManager();
        // A nanoTime-based address keeps each run's sign-up distinct on the server.
        sudm.setUser(LocalServer.signUp("fcm" + System.nanoTime() + "@example.com", "secret1"));
        // Only Google's servers hand out the token: here it is put where firebase-iid keeps the one they
        // sent (its token store, under the sender id), before the service is started with the refresh event.
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        // Written under "|T|" + sender id + "|*" as JSON with token, appVersion and timestamp.
        // commit() writes synchronously, so the entry is in place before the service reads it.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject().put("token", "fcm-token-1")
                        .put("appVersion", version).put("timestamp", System.currentTimeMillis()).toString())
                .commit();

        // startCommand(0, 1) delivers the refresh intent to the created service.
        Robolectric.buildService(YFInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        assertEquals("fcm-token-1", sudm.getFcmToken());
        JsonObject device = LocalServer.server.deviceToken(sudm.getUserId());
        // The upload finishes asynchronously, so this polls the server for up to 200 × 25 ms = 5 s
        // until the record has a device_token.
        for (int i = 0; i < 200 && !device.has("device_token"); i++) {
            Thread.sleep(25);
            device = LocalServer.server.deviceToken(sudm.getUserId());
        }
        assertEquals("fcm-token-1", device.get("device_token").getAsString());
        // The platform field is expected to be 0.
        assertEquals(0, device.get("platform").getAsInt());
    }
}
