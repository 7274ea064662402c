package fensalix.sleep.tools.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import fensalix.sleep.applications.SleepApp;

/**
 * Schedules notifications through AlarmManager (posted by NotificationPublisher when they come),
 * cancels them, and posts the push messages' notifications. Ids: 0 the wake alarm, 1 the bedtime
 * reminder, 2 a night cleared, 3 time to wake up, 4 a push message, 5 the town's tax.
 */
public class SleepANManager {

    static PendingIntent pending(Context context, int id, ChannelType channel, String title, String text) {
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.EXTRA_ID, id);
        intent.putExtra(NotificationPublisher.EXTRA_CHANNEL, channel.name());
        intent.putExtra(NotificationPublisher.EXTRA_TITLE, title);
        intent.putExtra(NotificationPublisher.EXTRA_TEXT, text);
        return PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Posts notification id at the given time (it replaces an earlier schedule of that id). */
    static void schedule(Context context, int id, long atMillis, ChannelType channel, String title, String text) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = pending(context, id, channel, title, text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, operation);
            } catch (SecurityException e) {
                alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, operation);
            }
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, atMillis, operation);
        }
    }

    /** Drops the schedule of notification id and the notification if it is showing. */
    public static void cancelSchedule(int id) {
        Context context = SleepApp.getAppContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pending(context, id, ChannelType.reminderChannel, null, null));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void showNotification(Context context, String title, String body) {
        NotificationPublisher.post(context, 4, ChannelType.newsChannel, title, body);
    }

    public static void sendNotification(Context context, String title, String body) {
        showNotification(context, title, body);
    }
}
