/*
 * Holds static settings for the pager scroll code: a logging switch plus scroll timing values.
 */
package fensalix.sleep.tools.pagerlayoutmanager;

import android.util.Log;

public class PagerConfig {
    private static boolean enabled;

    private static int scrollDuration = 1000;
    /**
     * Read by PagerGridSmoothScroller as milliseconds per inch.
     */
    private static float millisecondsPerInch = 60f;

    public static void log(String message) {
        // enabled starts false and nothing in this class sets it, so messages reach the
        // "PagerGrid" tag only while it is true.
        if (!isEnabled()) return;
        Log.i("PagerGrid", message);
    }

    public static void traceLog(String message) {
        if (!isEnabled()) return;
    }

    public static int getScrollDuration() {
        return scrollDuration;
    }

    public static float getMillisecondsPerInch() {
        return millisecondsPerInch;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
