package fensalix.sleep.constants;

/**
 * Keys of cloud config values read through UserDefaults.
 */
public enum ConfigKey {
    android_intercom_enabled,
    build_number
}
