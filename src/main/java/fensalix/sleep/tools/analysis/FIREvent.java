package fensalix.sleep.tools.analysis;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * An event FIRAnalytics sends: a name and its parameters (none by default).
 */
public interface FIREvent {
    String name();

    default Bundle params() {
        return null;
    }

    default void sendTo(FirebaseAnalytics analytics) {
        analytics.logEvent(name(), params());
    }

    /** An event with the given name and parameters. */
    static FIREvent of(final String name, final Bundle params) {
        return new FIREvent() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public Bundle params() {
                return params;
            }
        };
    }
}
