/*
 * Wires two subjects to notification work: a static initializer subscribes handlers to alarmSignal
 * and sleepSignal when the class is first used, and emitters elsewhere only push booleans into
 * them. The alarm handler either posts at once or schedules through SleepANManager at
 * getAlarmTime. The bedtime handler schedules or cancels the reminder using the bedtime goal and
 * the reminder minutes in SFDataManager. The remaining methods post or remove notifications under
 * fixed ids, so each new post replaces the one showing with the same id.
 */
package fensalix.sleep.tools.notification;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Calendar;

import rx.functions.Action1;
import rx.subjects.PublishSubject;

import fensalix.sleep.R;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

/**
 * The main screen's notifications. alarmSignal (re)schedules the wake alarm for the saved alarm
 * time on the wake-up day (true: rings now); sleepSignal schedules the bedtime reminder before the
 * bedtime goal (true: a night has started, so no reminder).
 */
public class SleepNotifications {
    public static final int ALARM_ID = 0;
    public static final int BEDTIME_ID = 1;
    static final int CLEARED_ID = 2;
    static final int WAKE_UP_ID = 3;

    /**
     * Declared above the static block so both subjects exist before it subscribes; any access to
     * them, such as NotificationChannels.bedtime, first runs that block.
     */
    public static final PublishSubject<Boolean> alarmSignal = PublishSubject.create();
    public static final PublishSubject<Boolean> sleepSignal = PublishSubject.create();

    static {
        alarmSignal.subscribe(new Action1<Boolean>() {
            @Override public void call(Boolean ringNow) {
                Context context = SleepApp.getAppContext();
                // With alarm notifications switched off, the handler neither posts nor schedules,
                // and any earlier schedule of ALARM_ID stays in place.
                if (!CoreDataManager.getSfDataManager().getNeedNotiAlarm()) return;
                String title = context.getString(R.string.main_notification_alarm_title);
                String text = context.getString(R.string.main_notification_alarm_text);
                if (ringNow) {
                    NotificationPublisher.post(context, ALARM_ID, ChannelType.alarmChannel, title, text);
                } else {
                    SleepANManager.schedule(context, ALARM_ID, getAlarmTime().getTimeInMillis(),
                            ChannelType.alarmChannel, title, text);
                }
            }
        });
        sleepSignal.subscribe(new Action1<Boolean>() {
            @Override public void call(Boolean sleeping) {
                Context context = SleepApp.getAppContext();
                SFDataManager sfDataManager = CoreDataManager.getSfDataManager();
                Calendar remindAt = DateFormatUtils.getSleepCalendars()[0];
                // Example: a bedtime goal of 23:00 and the default 30 minutes give 22:30; if it is
                // already 22:40, the reminder is cancelled instead of scheduled.
                remindAt.add(Calendar.MINUTE, -sfDataManager.getBedtimeReminderMin());
                if (sleeping || !sfDataManager.getNeedBedtimeReminder()
                        || remindAt.getTimeInMillis() < System.currentTimeMillis()) {
                    SleepANManager.cancelSchedule(BEDTIME_ID);
                } else {
                    SleepANManager.schedule(context, BEDTIME_ID, remindAt.getTimeInMillis(), ChannelType.reminderChannel,
                            context.getString(R.string.main_notification_bedtime_title),
                            context.getString(R.string.main_notification_bedtime_text));
                }
            }
        });
    }

    /** The saved alarm time (12-hour with AM/PM) on the wake goal's day. */
    public static Calendar getAlarmTime() {
        SUDataManager suDataManager = CoreDataManager.getSuDataManager();
        Calendar alarm = Calendar.getInstance();
        // Copies the time into a new Calendar so that the wake-goal calendar itself isn't changed.
        alarm.setTime(DateFormatUtils.getSleepCalendars()[1].getTime());
        alarm.set(Calendar.AM_PM, suDataManager.getAlarmAmPm());
        // AM_PM and HOUR are set after the copied time, so Calendar resolves the hour from them:
        // PM with hour 7 and minute 15 gives 19:15 on the wake day.
        alarm.set(Calendar.HOUR, suDataManager.getAlarmHour());
        alarm.set(Calendar.MINUTE, suDataManager.getAlarmMinute());
        alarm.set(Calendar.SECOND, 0);
        alarm.set(Calendar.MILLISECOND, 0);
        return alarm;
    }

    /** Removes notification id if it is showing. */
    public static void cancel(int id) {
        Context context = SleepApp.getAppContext();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    /** Drops the scheduled wake alarm. */
    public static void cancelAlarm() {
        // PendingIntent matching ignores extras, so the reminderChannel intent built by
        // cancelSchedule still matches the alarm-channel schedule of this id.
        SleepANManager.cancelSchedule(ALARM_ID);
    }

    public static void notifyBuildingCleared(Context context) {
        NotificationPublisher.post(context, CLEARED_ID, ChannelType.cancelChannel,
                context.getString(R.string.main_notification_cleared_title),
                context.getString(R.string.main_notification_cleared_text));
    }

    public static void notifyWakeUp(Context context) {
        NotificationPublisher.post(context, WAKE_UP_ID, ChannelType.reminderChannel,
                context.getString(R.string.main_notification_wakeup_title),
                context.getString(R.string.main_notification_wakeup_text));
    }
}
