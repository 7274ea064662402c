package fensalix.sleep.constants;

/**
 * Keys of values the app keeps in UserDefaults.
 */
public enum PrefKey {
    feedback_terms_confirmed,
    prev_intercom_active_date
}
