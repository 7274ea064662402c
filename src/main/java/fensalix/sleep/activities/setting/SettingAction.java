package fensalix.sleep.activities.setting;

/**
 * What a row of the settings list does when it is tapped (SettingsView.handleAction) or switched
 * (SettingsView.SwitchChangeListener).
 */
public enum SettingAction {
    MoreFeature, Login, Sync, ClearHistory, ForgotPSWD, BedtimeReminder, AlarmClock, Shaking,
    KeepAppRun, NewRound, GiveRate, Feedback, BetaTesting, Tutorial, GenBuilding, ExportCsv,
    PrivacyPolicy, Version, TimeFormat, HolidayTheme, CrashReport
}
