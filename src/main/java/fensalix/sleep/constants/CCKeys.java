package fensalix.sleep.constants;

/**
 * Keys of the cloud config values that the sync stores in UserDefault.
 */
public enum CCKeys {
    ENABLE_FAQ_SYSTEM_ANDROID,
    android_stl10n_enabled,
    build_number,
    eu_region_codes,
    maintenance_in_progress,
    terms_revision
}
