package fensalix.sleep.applications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    @Test
    public void aPushMessageAtEachReceiverPostsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        app.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").setPackage(app.getPackageName())
                .putExtra("content", "{\"title\":\"Town\",\"body\":\"A wonder was built\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification xg = notifications.getAllNotifications().get(0);
        assertEquals("A wonder was built", shadowOf(xg).getContentText().toString());

        manager.cancelAll();
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName())
                .putExtra("title", "Circle").putExtra("body", "You were invited"));
        shadowOf(Looper.getMainLooper()).idle();
        Notification mi = notifications.getAllNotifications().get(0);
        assertEquals("Circle", shadowOf(mi).getContentTitle().toString());
    }
}
