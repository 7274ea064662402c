package fensalix.sleep.tools;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels; layouts scale against a 375 x 667 reference screen.
 */
public class ScreenSize {

    public static Point getSize() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static Point get() {
        return getSize();
    }

    /** A length given on the 375-wide reference screen, in this screen's pixels. */
    public static int scale(int length) {
        return length * getSize().x / 375;
    }
}
