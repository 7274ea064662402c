package fensalix.sleep.data;

/**
 * Keys of cloud config values read through STUserDefaults.
 */
public enum ConfigKeys {
    eu_region_codes,
    terms_revision
}
