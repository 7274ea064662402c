package fensalix.sleep.tools.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import rx.subjects.PublishSubject;

/**
 * Creates the notification channels of ChannelType (Android 8 and later). bedtime is the bedtime
 * reminder's signal, the same subject as SleepNotifications.sleepSignal.
 */
public class NotificationChannels {
    public static final PublishSubject<Boolean> bedtime = SleepNotifications.sleepSignal;

    /** Makes sure the channel exists before a notification is posted on it. */
    static void ensure(Context context, ChannelType type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(type.getChannelId(),
                context.getString(type.getChannelName()), type.getChannelImportance());
        channel.setDescription(context.getString(type.getChannelDescription()));
        manager.createNotificationChannel(channel);
    }
}
