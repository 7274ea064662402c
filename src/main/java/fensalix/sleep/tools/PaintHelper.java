package fensalix.sleep.tools;

import android.graphics.Paint;

/**
 * Text measures of a Paint.
 */
public class PaintHelper {

    /** Height of a line of text: descent minus ascent. */
    public static float getFontHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    public static float getFontWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
}
