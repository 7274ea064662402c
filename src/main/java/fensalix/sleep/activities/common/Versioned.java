package fensalix.sleep.activities.common;

/**
 * Marks a screen's helper that holds what differs between builds of the app (ads, purchases).
 */
public interface Versioned {
}
