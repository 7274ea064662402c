/*
 * Night counterpart of DayTheme: it extends NightThemeColors and adds the dialog, header, divider,
 * border, gradient, filter and background-image values. ThemeManager.setTheme compares themes by
 * class, so passing a new NightTheme while one is current dispatches nothing, and
 * ThemeManager.apply builds one from a bare NightThemeColors.
 */
package fensalix.sleep.tools.theme;

import android.graphics.Color;

import fensalix.sleep.R;

public class NightTheme extends NightThemeColors implements Theme {
    @Override
    public int getDialogBackgroundRes() {
        return R.drawable.ui_dialog_background_night;
    }

    @Override
    public int getDialogTextColor() {
        return Color.parseColor("#E1E1E1");
    }

    @Override
    public int getDialogButtonColor() {
        return Color.parseColor("#82D9B5");
    }

    @Override
    public int getHeaderTextColor() {
        return Color.parseColor("#999999");
    }

    @Override
    public int getBackButtonColor() {
        return Color.parseColor("#CCCCCC");
    }

    @Override
    public int getDividerColor() {
        return Color.parseColor("#3A4158");
    }

    @Override
    public int getBorderColor() {
        return Color.parseColor("#555D75");
    }

    @Override
    public int getButtonColor() {
        return Color.parseColor("#82D9B5");
    }

    /**
     * Unlike DayTheme, which returns Color.TRANSPARENT here, the night theme gives a parsed
     * colour.
     */
    @Override
    public int getFilterColor() {
        return Color.parseColor("#66000022");
    }

    @Override
    public int getGradientStart() {
        return Color.parseColor("#2E3550");
    }

    @Override
    public int getGradientEnd() {
        return Color.parseColor("#1F2433");
    }

    @Override
    public int getBgImage() {
        return R.drawable.ui_night_background;
    }
}
