/*
 * Events logged by name alone, without parameters.
 */
package fensalix.sleep.tools.analytics;

import fensalix.sleep.tools.analysis.FIREvent;

public enum TrackEvent implements FIREvent {
    feedback, profile
}
