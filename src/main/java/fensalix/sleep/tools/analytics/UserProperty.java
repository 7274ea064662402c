/*
 * Each constant, given a value, becomes an FIREvent whose sending sets a user property rather than
 * logging an event.
 */
package fensalix.sleep.tools.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;

import fensalix.sleep.tools.analysis.FIREvent;

/** User properties: create(value) gives what track() sets on Firebase Analytics. */
public enum UserProperty {
    autoAdjustVolume, shakingDifficulty, timeFormat;

    public FIREvent create(final Object value) {
        final String name = name();
        return new FIREvent() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public void sendTo(FirebaseAnalytics analytics) {
                // The value is sent as text, so null becomes "null".
                analytics.setUserProperty(name, String.valueOf(value));
            }
        };
    }
}
