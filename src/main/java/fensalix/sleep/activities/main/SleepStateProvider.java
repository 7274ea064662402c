package fensalix.sleep.activities.main;

import fensalix.sleep.tools.BehaviorValue;

/**
 * The night state shared by the main screen, its hosts and DetectService (RxJava 1). Sticky, so
 * a new subscriber gets the current state at once.
 */
public interface SleepStateProvider {
    BehaviorValue<MainState> mainState = BehaviorValue.create(MainState.Awake, true);
}
