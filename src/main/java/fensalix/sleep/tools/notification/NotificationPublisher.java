/*
 * Receives the broadcasts that SleepANManager schedules and turns their extras into a posted
 * notification through post. SleepNotifications and SleepANManager also call post directly for
 * immediate notifications. post makes sure the channel exists, then builds and shows the
 * notification under its id, so a repeated id replaces the earlier one. publish lies outside that
 * path and reports one referral state to a subscriber.
 */
package fensalix.sleep.tools.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import fensalix.sleep.R;
import fensalix.sleep.activities.profile.ProfileSettingView.ForestReferralType;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * Posts a notification that AlarmManager scheduled: the broadcast carries its id, channel, title
 * and text (see SleepANManager.schedule).
 */
public class NotificationPublisher extends BroadcastReceiver {
    static final String EXTRA_ID = "notification_id";
    static final String EXTRA_CHANNEL = "notification_channel";
    static final String EXTRA_TITLE = "notification_title";
    static final String EXTRA_TEXT = "notification_text";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The channel extra must hold a ChannelType name; if it is missing or unknown, valueOf
        // throws. A missing id falls back to 0.
        ChannelType channel = ChannelType.valueOf(intent.getStringExtra(EXTRA_CHANNEL));
        post(context, intent.getIntExtra(EXTRA_ID, 0), channel,
                intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_TEXT));
    }

    /**
     * After a sign-up, how the user stands with the partner app, once, for the redeem dialog. Only
     * whether the partner app is installed can be told here.
     */
    public static Subscription publish(Context context, Subscriber<ForestReferralType> subscriber) {
        // getLaunchIntentForPackage returns null when that package has no launchable activity, so
        // only user or not_installed can come out.
        boolean installed = context.getPackageManager().getLaunchIntentForPackage("cc.forestapp") != null;
        // just emits the one value and completes synchronously during subscribe.
        return Observable.just(installed ? ForestReferralType.user : ForestReferralType.not_installed).subscribe(subscriber);
    }

    /** Posts at once; a tap opens the app. */
    static void post(Context context, int id, ChannelType channel, String title, String text) {
        NotificationChannels.ensure(context, channel);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.getChannelId())
                .setSmallIcon(R.drawable.main_notification_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(channel == ChannelType.alarmChannel ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);
        if (channel == ChannelType.alarmChannel) builder.setCategory(Notification.CATEGORY_ALARM);
        if (launch != null) {
            // Using the notification id as the request code gives each id its own PendingIntent,
            // and FLAG_UPDATE_CURRENT refreshes one that already exists.
            builder.setContentIntent(android.app.PendingIntent.getActivity(context, id, launch,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
    }
}
