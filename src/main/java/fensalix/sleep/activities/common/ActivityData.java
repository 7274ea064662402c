package fensalix.sleep.activities.common;

import android.graphics.Point;

import fensalix.sleep.tools.ScreenSize;

/**
 * Values the Activities share: the screen size in pixels.
 */
public class ActivityData {
    public static final Point screenSize = ScreenSize.getSize();
}
