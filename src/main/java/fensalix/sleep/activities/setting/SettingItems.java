/*
 * Builds the ordered rows as four sections, each a header followed by its rows, into one static
 * list. The list is first filled when the class loads. refresh reads stored state again: last sync
 * time, sign-in state and shake difficulty. Rows with a switch carry its preference key; Sync,
 * Shaking and Version also carry a right-hand value.
 */
package fensalix.sleep.activities.setting;

import java.util.ArrayList;
import java.util.List;

import fensalix.sleep.R;
import fensalix.sleep.applications.SleepApp;
import fensalix.sleep.constants.ItemType;
import fensalix.sleep.tools.DateFormatUtils;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SFDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;

import static fensalix.sleep.activities.setting.SettingAction.*;

/**
 * The rows of the settings list. getItems returns one list, which refresh rebuilds in place, so
 * an adapter that holds it sees the new rows after notifyDataSetChanged. The forgot-password row
 * shows only while signed out.
 */
public class SettingItems {
    private static final List<FeatureItem> items = new ArrayList<>();

    static {
        // Runs at class load, so CoreDataManager and SleepApp must already be usable when
        // SettingItems is first touched.
        refresh();
    }

    public static List<FeatureItem> getItems() {
        return items;
    }

    public static boolean isLoggedIn() {
        SUDataManager suDataManager = CoreDataManager.getSuDataManager();
        // Signed in needs both a positive user id and a token; an id of 0 or a null token counts
        // as signed out.
        return suDataManager.getUserId() > 0 && suDataManager.getRememberToken() != null;
    }

    public static void refresh() {
        // Cleared first so that repeated refreshes rebuild the rows instead of appending
        // duplicates.
        items.clear();
        items.add(header(R.string.settings_header_account));
        items.add(row(R.string.settings_sign_in, Login, ""));
        // The Sync and Shaking rows have a right-hand value, which SettingsView shows (and rewrites)
        long synced = CoreDataManager.getSuDataManager().getLastUpdatedAt().getTime();
        // A time of 0 or less leaves the value blank; any later time is formatted for display.
        items.add(new FeatureItem(ItemType.Item, R.string.settings_sync, Sync, "", synced > 0 ? DateFormatUtils.format(synced) : ""));
        if (!isLoggedIn()) {
            items.add(row(R.string.settings_forgot_password, ForgotPSWD, ""));
        }
        items.add(row(R.string.premium_label, MoreFeature, ""));

        items.add(header(R.string.settings_header_sleep));
        items.add(row(R.string.settings_new_round, NewRound, ""));
        items.add(row(R.string.settings_alarm_clock, AlarmClock, ""));
        items.add(row(R.string.settings_bedtime_reminder, BedtimeReminder, SFDataManager.needBedtimeReminderKey));
        // The only row whose key is a literal rather than an SFDataManager constant. Its value is
        // the label text of the stored difficulty, such as the easy-level string.
        items.add(new FeatureItem(ItemType.Item, R.string.settings_shaking, Shaking, "shake-enabled",
                SleepApp.getInstance().getString(CoreDataManager.getSfDataManager().getShakingDifficulty().getLabel())));
        items.add(row(R.string.settings_keep_app_run, KeepAppRun, SFDataManager.keepAppRunKey));

        items.add(header(R.string.settings_header_general));
        items.add(row(R.string.settings_time_format, TimeFormat, SFDataManager.militaryFormatKey));
        items.add(row(R.string.settings_holiday_theme, HolidayTheme, SFDataManager.holidayThemeKey));

        items.add(header(R.string.settings_header_support));
        items.add(row(R.string.settings_tutorial, Tutorial, ""));
        items.add(row(R.string.feedback_title, Feedback, ""));
        items.add(row(R.string.settings_export_csv, ExportCsv, ""));
        items.add(row(R.string.settings_privacy_policy, PrivacyPolicy, ""));
        FeatureItem version = row(R.string.settings_version, Version, "");
        // The version text is fixed here, not read from the installed package.
        version.setValue("2.5.1");
        items.add(version);
    }

    private static FeatureItem header(int title) {
        // Headers have a null action, so a tap handler that gets one receives null.
        return new FeatureItem(ItemType.Header, title, null, "", "");
    }

    private static FeatureItem row(int title, SettingAction action, String key) {
        return new FeatureItem(ItemType.Item, title, action, key, "");
    }
}
