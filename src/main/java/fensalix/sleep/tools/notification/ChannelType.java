/*
 * Lists the app's seven notification channels. Each constant fixes a channel id string,
 * string-resource ids for its name and description, and a NotificationManager importance level,
 * and the getters hand these back unchanged.
 */
package fensalix.sleep.tools.notification;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.os.Build;

import fensalix.sleep.R;

/**
 * Tells lint to check this enum's API use against level N.
 */
@TargetApi(Build.VERSION_CODES.N)
public enum ChannelType {
    /**
     * Alarm and reminder use IMPORTANCE_HIGH, and the other five use IMPORTANCE_DEFAULT. This
     * constant passes its title resource as both name and description, so both resolve to the same
     * text.
     */
    alarmChannel(
            "fensalix.sleep.alarm_channel",
            R.string.notification_channel_alarm_title,
            NotificationManager.IMPORTANCE_HIGH,
            R.string.notification_channel_alarm_title
    ),
    reminderChannel(
            "fensalix.sleep.reminder_channel",
            R.string.notification_channel_reminder_title,
            NotificationManager.IMPORTANCE_HIGH,
            R.string.notification_channel_reminder_description
    ),
    cancelChannel(
            "fensalix.sleep.cancel_channel",
            R.string.notification_channel_cancel_title,
            NotificationManager.IMPORTANCE_DEFAULT,
            R.string.notification_channel_cancel_description
    ),
    destroyingChannel(
            "fensalix.sleep.destroying_channel",
            R.string.notification_channel_destroying_title,
            NotificationManager.IMPORTANCE_DEFAULT,
            R.string.notification_channel_destroying_description
    ),
    builtNotYetChannel(
            "fensalix.sleep.built_not_yet_channel",
            R.string.notification_channel_built_not_yet_title,
            NotificationManager.IMPORTANCE_DEFAULT,
            R.string.notification_channel_built_not_yet_description
    ),
    newsChannel(
            "fensalix.sleep.news_channel",
            R.string.notification_channel_news_title,
            NotificationManager.IMPORTANCE_DEFAULT,
            R.string.notification_channel_news_description
    ),
    circleChannel(
            "fensalix.sleep.circle_channel",
            R.string.notification_channel_circle_title,
            NotificationManager.IMPORTANCE_DEFAULT,
            R.string.notification_channel_circle_description
    );

    /**
     * Name and description hold R.string ids, not text, so callers need a Context to turn them
     * into strings. All four fields are set only by the constructor and have no setters.
     */
    private String channelId;
    private int channelName;
    private int channelImportance;
    private int channelDescription;

    ChannelType(String channelId, int channelName, int channelImportance, int channelDescription) {
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelImportance = channelImportance;
        this.channelDescription = channelDescription;
    }

    /**
     * Plain getters; importance is one of the NotificationManager IMPORTANCE_ constants given
     * above.
     */
    public int getChannelDescription() {
        return channelDescription;
    }

    public String getChannelId() {
        return channelId;
    }

    public int getChannelImportance() {
        return channelImportance;
    }

    public int getChannelName() {
        return channelName;
    }
}
