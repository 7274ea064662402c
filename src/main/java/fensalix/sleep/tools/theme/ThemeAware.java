package fensalix.sleep.tools.theme;

import rx.functions.Action1;

/**
 * A view that ThemeManager calls with the current colours. Screens name the listener in several
 * ways; each name points at the next, so overriding any one of them is enough.
 */
public interface ThemeAware {
    default Action1<ThemeColors> getThemeListener() {
        return getColorListener();
    }

    default Action1<ThemeColors> getColorListener() {
        return getThemeAction();
    }

    default Action1<ThemeColors> getThemeAction() {
        return getColorAction();
    }

    default Action1<ThemeColors> getColorAction() {
        return getStateListener();
    }

    default Action1<ThemeColors> getStateListener() {
        return null;
    }
}
