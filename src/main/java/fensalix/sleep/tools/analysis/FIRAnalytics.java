package fensalix.sleep.tools.analysis;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the app's events to Firebase Analytics once the app has initialised it; events before
 * that are dropped. log, logEvent and logNavigation are one call under three names.
 */
public class FIRAnalytics {
    private static FirebaseAnalytics analytics;

    public static void initialize(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static void log(FIREvent event) {
        if (analytics != null) event.sendTo(analytics);
    }

    public static void logEvent(FIREvent event) {
        log(event);
    }

    public static void logNavigation(FIREvent event) {
        log(event);
    }
}
