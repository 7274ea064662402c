package fensalix.sleep.data;

/**
 * Keys of values the app keeps through STUserDefaults.
 */
public enum UserDefaultKeys {
    shown_terms_version
}
