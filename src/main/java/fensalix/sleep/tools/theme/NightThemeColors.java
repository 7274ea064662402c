/*
 * Night values of ThemeColors, parsed from hex strings on each call, with a drawable resource id
 * for button backgrounds. NightTheme extends it; ThemeManager.apply turns an instance that is not
 * already a Theme into a NightTheme.
 */
package fensalix.sleep.tools.theme;

import android.graphics.Color;

import fensalix.sleep.R;

/**
 * Colours of the night theme: light text and icons on a dark background.
 */
public class NightThemeColors implements ThemeColors {
    @Override
    public int getTextColor() {
        return Color.parseColor("#E1E1E1");
    }

    @Override
    public int getIconColor() {
        return Color.parseColor("#CCCCCC");
    }

    @Override
    public int getTitleColor() {
        return Color.parseColor("#FFFFFF");
    }

    @Override
    public int getPrimaryColor() {
        return Color.parseColor("#82D9B5");
    }

    @Override
    public int getSecondaryTextColor() {
        return Color.parseColor("#999999");
    }

    @Override
    public int getBackgroundColor() {
        return Color.parseColor("#1F2433");
    }

    /**
     * Same string as getBackgroundColor, so the window and the screen background match in this
     * theme.
     */
    @Override
    public int getActivityColor() {
        return Color.parseColor("#1F2433");
    }

    @Override
    public int getButtonBackground() {
        return R.drawable.ui_button_background_night;
    }
}
