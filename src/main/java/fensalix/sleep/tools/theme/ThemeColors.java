package fensalix.sleep.tools.theme;

/**
 * The colours a screen takes from the current theme. Colour ints, except getButtonBackground,
 * which is a drawable resource id.
 */
public interface ThemeColors {
    int getTextColor();

    int getIconColor();

    int getTitleColor();

    int getPrimaryColor();

    int getSecondaryTextColor();

    int getBackgroundColor();

    /** The host Activity's window colour (status bar and background). */
    int getActivityColor();

    int getButtonBackground();

    /** Other name of the text colour. */
    default int getColor() {
        return getTextColor();
    }
}
