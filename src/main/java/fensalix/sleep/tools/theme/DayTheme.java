/*
 * Supplies the day look of the full Theme: it inherits the basic colours from DayThemeColors and
 * adds the dialog, header, divider, border, gradient and background-image values. Each colour is
 * parsed anew on every call, and the drawables are resource ids. ThemeManager starts with an
 * instance of it and compares themes only by class, so any new DayTheme counts as the theme
 * already current.
 */
package fensalix.sleep.tools.theme;

import android.graphics.Color;

import fensalix.sleep.R;

public class DayTheme extends DayThemeColors implements Theme {
    @Override
    public int getDialogBackgroundRes() {
        return R.drawable.ui_dialog_background_day;
    }

    @Override
    public int getDialogTextColor() {
        return Color.parseColor("#444444");
    }

    @Override
    public int getDialogButtonColor() {
        return Color.parseColor("#59B38E");
    }

    @Override
    public int getHeaderTextColor() {
        return Color.parseColor("#888888");
    }

    @Override
    public int getBackButtonColor() {
        return Color.parseColor("#666666");
    }

    @Override
    public int getDividerColor() {
        return Color.parseColor("#D8D8D8");
    }

    @Override
    public int getBorderColor() {
        return Color.parseColor("#CCCCCC");
    }

    @Override
    public int getButtonColor() {
        return Color.parseColor("#59B38E");
    }

    /**
     * Color.TRANSPARENT, so the day theme lays no filter colour over anything; NightTheme returns
     * a parsed colour here.
     */
    @Override
    public int getFilterColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public int getGradientStart() {
        return Color.parseColor("#87D5B5");
    }

    @Override
    public int getGradientEnd() {
        return Color.parseColor("#F9F9F9");
    }

    @Override
    public int getBgImage() {
        return R.drawable.day_background;
    }
}
