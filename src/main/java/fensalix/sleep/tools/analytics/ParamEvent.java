/*
 * Not an FIREvent itself, so only withValue gives something to send.
 */
package fensalix.sleep.tools.analytics;

import android.os.Bundle;

import fensalix.sleep.tools.analysis.FIREvent;

/** Events sent with a yes/no parameter. */
public enum ParamEvent {
    showTutorial;

    public FIREvent withValue(boolean value) {
        Bundle params = new Bundle();
        params.putBoolean("value", value);
        return FIREvent.of(name(), params);
    }
}
