package fensalix.utils.helpdesk.tools;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class YFScreen {

    /**
     * The screen's width (x) and height (y) in pixels.
     */
    public static Point screenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
