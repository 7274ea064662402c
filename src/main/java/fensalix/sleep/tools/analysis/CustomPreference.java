/*
 * Each constant yields an FIREvent under its own name, carrying one parameter: a boolean "value"
 * or an int "level".
 */
package fensalix.sleep.tools.analysis;

import android.os.Bundle;

/** Settings the user has, logged with their value. */
public enum CustomPreference implements FIREvent {
    militaryFormat, shakingDifficulty;

    public FIREvent withValue(boolean value) {
        Bundle params = new Bundle();
        params.putBoolean("value", value);
        return FIREvent.of(name(), params);
    }

    public FIREvent withLevel(int level) {
        Bundle params = new Bundle();
        params.putInt("level", level);
        return FIREvent.of(name(), params);
    }
}
