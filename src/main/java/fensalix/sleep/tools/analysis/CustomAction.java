package fensalix.sleep.tools.analysis;

import android.os.Bundle;

/** Things the user does; withValue adds a yes/no answer. */
public enum CustomAction implements FIREvent {
    collectTax, tutorialPrompt;

    public FIREvent withValue(boolean value) {
        Bundle params = new Bundle();
        params.putBoolean("value", value);
        return FIREvent.of(name(), params);
    }
}
