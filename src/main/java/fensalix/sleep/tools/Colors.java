package fensalix.sleep.tools;

import android.graphics.Color;

/**
 * Colour ints shared by several screens.
 */
public class Colors {
    public static final int primary = Color.parseColor("#59B38E");
    public static final int secondary = Color.parseColor("#87D5B5");
    public static final int secondaryText = Color.parseColor("#888888");
    public static final int tooltipText = Color.parseColor("#444444");
    public static final int PLACEHOLDER_TEXT = Color.parseColor("#AAAAAA");
    /** Unselected dots of a page indicator. */
    public static final int INDICATOR = Color.parseColor("#CCCCCC");
}
