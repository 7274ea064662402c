package fensalix.sleep.tools.theme;

/**
 * A whole theme: its colours plus dialog, divider, border and background values. The short
 * names (textColor, mainColor, lineColor, ballColor, backgroundImage) are the older callers'
 * names of the same values.
 */
public interface Theme extends ThemeColors {
    int getDialogBackgroundRes();

    int getDialogTextColor();

    int getDialogButtonColor();

    int getHeaderTextColor();

    int getBackButtonColor();

    int getDividerColor();

    int getBorderColor();

    int getButtonColor();

    int getFilterColor();

    int getGradientStart();

    int getGradientEnd();

    /** Background drawable resource id. */
    int getBgImage();

    default int getPrimaryTextColor() {
        return getTextColor();
    }

    default int textColor() {
        return getTextColor();
    }

    default int mainColor() {
        return getPrimaryColor();
    }

    default int ballColor() {
        return getPrimaryColor();
    }

    default int lineColor() {
        return getDividerColor();
    }

    default int backgroundImage() {
        return getBgImage();
    }
}
