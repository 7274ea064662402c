/*
 * Three FIREvent enums give the older screens their event constants, and the three static methods
 * all pass the event unchanged to FIRAnalytics.log.
 */
package fensalix.sleep.tools;

import fensalix.sleep.tools.analysis.FIRAnalytics;
import fensalix.sleep.tools.analysis.FIREvent;

/**
 * The older screens' way to FIRAnalytics; log, logEvent and track are one call.
 */
public class AnalyticsUtils {

    public enum Event implements FIREvent {
        chartSlide, selectButton
    }

    public enum ButtonEvent implements FIREvent {
        normalButton
    }

    public enum AnalyticsEvent implements FIREvent {
        tooltip, buildSuccess
    }

    public static void log(FIREvent event) {
        FIRAnalytics.log(event);
    }

    /**
     * Same as log: choosing logEvent or track changes nothing.
     */
    public static void logEvent(FIREvent event) {
        log(event);
    }

    public static void track(FIREvent event) {
        log(event);
    }
}
