package fensalix.sleep.tools;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;

public class YFMath {

    public static Point screenSize() {
        return ScreenSize.getSize();
    }

    public static Point getScreenSize() {
        return screenSize();
    }

    public static float dpToPx(int dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float pxToSp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static float convertPixelToDp(int px, Context context) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /** Remainder that is never negative: mod(-30, 1440) is 1410. */
    public static int mod(int value, int divisor) {
        int r = value % divisor;
        return r < 0 ? r + divisor : r;
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }
}
