package fensalix.sleep.activities.main;

/**
 * The main screen's night states, held through SleepStateProvider.mainState.
 */
public enum MainState {
    Awake, Presleep, Sleeping, Prewake, Fail
}
