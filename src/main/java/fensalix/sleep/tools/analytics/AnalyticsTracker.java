package fensalix.sleep.tools.analytics;

import fensalix.sleep.tools.analysis.FIRAnalytics;
import fensalix.sleep.tools.analysis.FIREvent;

/**
 * The newer screens' way to FIRAnalytics; track and logEvent are one call.
 */
public class AnalyticsTracker {

    public static void track(FIREvent event) {
        FIRAnalytics.log(event);
    }

    public static void logEvent(FIREvent event) {
        track(event);
    }
}
