/*
 * Reads and writes the app's settings, one-time flags and small saved state in the private
 * preferences file named SFDataManager. Boolean switches named by the public keys go through
 * getBooleanWithKey, which takes its default from defaultOf. The private keys have typed getters
 * and setters, each with its own default. Enum values are stored by name and read back with
 * valueOf, and the per-event year records limit a dialog to one showing per calendar year. Every
 * write uses apply, so it reaches memory at once and disk in the background.
 */
package fensalix.sleep.tools.coredata;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import fensalix.sleep.activities.achievement.EventType;
import fensalix.sleep.activities.main.MainState;
import fensalix.sleep.activities.setting.ShakeDifficulty;

/**
 * Settings and one-time flags of the app, kept in SharedPreferences. The setting rows of the
 * settings screen read and write their switch through getBooleanWithKey/put with the key names
 * below.
 */
public class SFDataManager {
    /**
     * Public so that callers can pass them to getBooleanWithKey and put; a key's default is
     * decided by defaultOf, not here.
     */
    public static final String militaryFormatKey = "is-military-format",
            soundEffectEnabledKey = "is-sound-effect-enabled",
            autoAdjustVolumeKey = "auto-adjust-volume",
            keepAppRunKey = "keep-app-run",
            holidayThemeKey = "holiday-theme",
            needBedtimeReminderKey = "need-bedtime-reminder",
            needNotiAlarmKey = "need-noti-alarm",
            needVibrateAlarmKey = "need-vibrate-alarm",
            useDefaultAlarmSoundKey = "use-default-alarm-sound";
    /**
     * Read only through the typed methods below, each of which names its own default instead of
     * using defaultOf; shownEventYearKey is a prefix completed by an EventType name, giving each
     * event its own key.
     */
    private static final String bedtimeReminderMinKey = "bedtime-reminder-min",
            checkDUAKey = "check-dua",
            needJudgeAchievementKey = "need-judge-achievement",
            needWalkthroughKey = "need-walkthrough",
            premiumKey = "is-premium",
            premiumReceiptKey = "premium-receipt",
            shakingDifficultyKey = "shaking-difficulty",
            prevShakeDiffKey = "prev-shake-difficulty",
            shakeEnabledKey = "shake-enabled",
            showBedtimeDialogKey = "show-bedtime-dialog",
            showCrashReportKey = "show-crash-report",
            showKeepForegroundKey = "show-keep-foreground",
            showMainViewCMKey = "show-mainview-cm",
            showSleepButtonTooltipKey = "show-sleep-button-tooltip",
            debugInfoKey = "debug-info",
            mainStateKey = "main-state",
            shownEventYearKey = "shown-event-year-";
    // The debug log keeps its newest part only.
    private static final int debugInfoMaxLength = 64 * 1024;

    private final SharedPreferences prefs;

    public SFDataManager(Context context) {
        prefs = context.getSharedPreferences("SFDataManager", Context.MODE_PRIVATE);
    }

    public boolean getBooleanWithKey(String key) {
        return prefs.getBoolean(key, defaultOf(key));
    }

    /**
     * True for every key except the military-format, keep-app-run and bedtime-reminder switches,
     * so an unset holiday-theme or sound-effect switch reads as on, and an unknown key also
     * defaults to true.
     */
    private static boolean defaultOf(String key) {
        return !(militaryFormatKey.equals(key) || keepAppRunKey.equals(key)
                || needBedtimeReminderKey.equals(key));
    }

    /**
     * apply updates the in-memory map before returning, so a read right after sees the new value
     * even though the disk write is still pending.
     */
    public void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * synchronized so that two callers on this instance can't both read the old log, which would
     * lose one line. Each entry is a US-format local timestamp, a space, the text and a newline.
     * When the result passes 65536 characters only the last 65536 are kept, so a log of 65600
     * characters loses its first 64, which may cut an entry in the middle.
     */
    public synchronized void addDebugInfo(String info) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String log = getDebugInfo() + time + " " + info + "\n";
        if (log.length() > debugInfoMaxLength) {
            log = log.substring(log.length() - debugInfoMaxLength);
        }
        prefs.edit().putString(debugInfoKey, log).apply();
    }

    public String getDebugInfo() {
        return prefs.getString(debugInfoKey, "");
    }

    public boolean getIsMilitaryFormat() {
        return getBooleanWithKey(militaryFormatKey);
    }

    public boolean getIsSoundEffectEnabled() {
        return getBooleanWithKey(soundEffectEnabledKey);
    }

    public boolean getAutoAdjustVolumn() {
        return getBooleanWithKey(autoAdjustVolumeKey);
    }

    public boolean getKeepAppRun() {
        return getBooleanWithKey(keepAppRunKey);
    }

    public boolean getHolidayTheme() {
        return getBooleanWithKey(holidayThemeKey);
    }

    public boolean getNeedBedtimeReminder() {
        return getBooleanWithKey(needBedtimeReminderKey);
    }

    public void setNeedBedtimeReminder(boolean need) {
        put(needBedtimeReminderKey, need);
    }

    /**
     * Minutes before the bedtime goal at which the reminder fires, 30 when never set;
     * SleepNotifications subtracts it from the bedtime.
     */
    public int getBedtimeReminderMin() {
        return prefs.getInt(bedtimeReminderMinKey, 30);
    }

    public void setBedtimeReminderMin(int min) {
        prefs.edit().putInt(bedtimeReminderMinKey, min).apply();
    }

    public boolean getNeedNotiAlarm() {
        return getBooleanWithKey(needNotiAlarmKey);
    }

    public void setNeedNotiAlarm(boolean need) {
        put(needNotiAlarmKey, need);
    }

    public boolean getNeedVibrateAlarm() {
        return getBooleanWithKey(needVibrateAlarmKey);
    }

    public void setNeedVibrateAlarm(boolean need) {
        put(needVibrateAlarmKey, need);
    }

    public boolean getUseDefaultAlarmSound() {
        return getBooleanWithKey(useDefaultAlarmSoundKey);
    }

    public void setUseDefaultAlarmSound(boolean use) {
        put(useDefaultAlarmSoundKey, use);
    }

    public boolean getCheckDUA() {
        return prefs.getBoolean(checkDUAKey, true);
    }

    public void setCheckDUA(boolean check) {
        put(checkDUAKey, check);
    }

    public boolean getNeedJudgeAchievement() {
        return prefs.getBoolean(needJudgeAchievementKey, false);
    }

    public void setNeedJudgeAchievement(boolean need) {
        put(needJudgeAchievementKey, need);
    }

    public boolean getNeedWalkthrough() {
        return prefs.getBoolean(needWalkthroughKey, true);
    }

    public void setNeedWalkthrough(boolean need) {
        put(needWalkthroughKey, need);
    }

    public boolean isPremium() {
        return prefs.getBoolean(premiumKey, false);
    }

    public void setPremium(boolean premium) {
        put(premiumKey, premium);
    }

    public String getPremiumReceipt() {
        return prefs.getString(premiumReceiptKey, "");
    }

    public void setPremiumReceipt(String receipt) {
        put(premiumReceiptKey, receipt);
    }

    /**
     * normal when nothing is stored; a stored name must still match a ShakeDifficulty constant, or
     * valueOf throws IllegalArgumentException.
     */
    public ShakeDifficulty getShakingDifficulty() {
        return ShakeDifficulty.valueOf(prefs.getString(shakingDifficultyKey, ShakeDifficulty.normal.name()));
    }

    public void setShakeDifficulty(ShakeDifficulty difficulty) {
        put(shakingDifficultyKey, difficulty.name());
    }

    public ShakeDifficulty getPrevShakeDiff() {
        return ShakeDifficulty.valueOf(prefs.getString(prevShakeDiffKey, ShakeDifficulty.normal.name()));
    }

    public void setPrevShakeDiff(ShakeDifficulty difficulty) {
        put(prevShakeDiffKey, difficulty.name());
    }

    public boolean getShakeEnabled() {
        return prefs.getBoolean(shakeEnabledKey, true);
    }

    public void setShakeEnabled(boolean enabled) {
        put(shakeEnabledKey, enabled);
    }

    public boolean showBedtimeDialog() {
        return prefs.getBoolean(showBedtimeDialogKey, true);
    }

    public void setShowBedtimeDialog(boolean show) {
        put(showBedtimeDialogKey, show);
    }

    public boolean showCrashReport() {
        return prefs.getBoolean(showCrashReportKey, true);
    }

    public void setShowCrashReport(boolean show) {
        put(showCrashReportKey, show);
    }

    public boolean showKeepForeground() {
        return prefs.getBoolean(showKeepForegroundKey, true);
    }

    public void setShowKeepForeground(boolean show) {
        put(showKeepForegroundKey, show);
    }

    public boolean showMainViewCM() {
        return prefs.getBoolean(showMainViewCMKey, true);
    }

    public void setShowMainViewCM(boolean show) {
        put(showMainViewCMKey, show);
    }

    public boolean showSleepButtonTooltip() {
        return prefs.getBoolean(showSleepButtonTooltipKey, true);
    }

    public void setShowSleepButtonTooltip(boolean show) {
        put(showSleepButtonTooltipKey, show);
    }

    /** The main screen's night state, kept so that a restart restores it. */
    public MainState getMainState() {
        // Awake when nothing is stored; as with the shake difficulty, a stored name that no longer
        // matches a constant makes valueOf throw.
        return MainState.valueOf(prefs.getString(mainStateKey, MainState.Awake.name()));
    }

    public void setMainState(MainState state) {
        put(mainStateKey, state.name());
    }

    /** An event's dialog shows once a year: true until this year has been recorded for it. */
    public boolean showEventDialog(EventType event) {
        // With nothing recorded the stored year is 0, below any current year, so the dialog shows;
        // once the current year is stored the comparison fails until the calendar year changes.
        return prefs.getInt(shownEventYearKey + event.name(), 0) < Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Stores the year from the device's default calendar and time zone, the same source that
     * showEventDialog compares with.
     */
    public void setShownEventYearToCurrentYear(EventType event) {
        prefs.edit().putInt(shownEventYearKey + event.name(), Calendar.getInstance().get(Calendar.YEAR)).apply();
    }
}
