/*
 * Day values of ThemeColors, each parsed from a hex string on every call, plus a drawable resource
 * id for button backgrounds. DayTheme extends it, and ThemeManager.apply maps any ThemeColors that
 * is neither a Theme nor a NightThemeColors to a DayTheme.
 */
package fensalix.sleep.tools.theme;

import android.graphics.Color;

import fensalix.sleep.R;

/**
 * Colours of the day theme: dark text and icons on a light background.
 */
public class DayThemeColors implements ThemeColors {
    @Override
    public int getTextColor() {
        return Color.parseColor("#444444");
    }

    @Override
    public int getIconColor() {
        return Color.parseColor("#666666");
    }

    @Override
    public int getTitleColor() {
        return Color.parseColor("#333333");
    }

    @Override
    public int getPrimaryColor() {
        return Color.parseColor("#59B38E");
    }

    @Override
    public int getSecondaryTextColor() {
        return Color.parseColor("#888888");
    }

    @Override
    public int getBackgroundColor() {
        return Color.parseColor("#F9F9F9");
    }

    @Override
    public int getActivityColor() {
        return Color.parseColor("#F9F9F9");
    }

    /**
     * A drawable resource id, not a colour int like the other getters.
     */
    @Override
    public int getButtonBackground() {
        return R.drawable.ui_button_background_day;
    }
}
