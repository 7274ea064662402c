/*
 * Named analytics events; a constant sends with no parameters, while withValue and withSource send
 * its name with one boolean or string parameter.
 */
package fensalix.sleep.tools.analytics;

import android.os.Bundle;

import fensalix.sleep.tools.analysis.FIREvent;

public enum AnalyticsEvent implements FIREvent {
    BEDTIME_REMINDER, tooltip, presetConfirmed, premiumUnlock, cityButton, buildingTap, buildSuccess,
    bookButton, bigCityButton, achievementButton;

    public FIREvent withValue(boolean value) {
        Bundle params = new Bundle();
        params.putBoolean("value", value);
        return FIREvent.of(name(), params);
    }

    public FIREvent withSource(String source) {
        Bundle params = new Bundle();
        params.putString("source", source);
        return FIREvent.of(name(), params);
    }
}
