package fensalix.sleep.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Sets a text view's font (an asset path, or null for the default typeface) with a style, and a
 * size scaled from a 667 px reference screen length (size 20 on a 1334 px screen gives 40 px;
 * zero or less keeps the current size). Callers name it apply, applyFont, applyStyle,
 * applyTextStyle and style.
 */
public class TextStyler {

    public static void apply(Context context, TextView textView, String font, int style, int size) {
        Typeface typeface = font == null ? Typeface.DEFAULT : Typeface.createFromAsset(context.getAssets(), font);
        textView.setTypeface(typeface, style);
        if (size > 0) {
            android.graphics.Point screen = ScreenSize.getSize();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * Math.max(screen.x, screen.y) / 667f);
        }
    }

    public static void applyFont(Context context, TextView textView, String font, int style, int size) {
        apply(context, textView, font, style, size);
    }

    public static void applyStyle(Context context, TextView textView, String font, int style, int size) {
        apply(context, textView, font, style, size);
    }

    public static void applyTextStyle(Context context, TextView textView, String font, int style, int size) {
        apply(context, textView, font, style, size);
    }

    public static void style(Context context, TextView textView, String font, int style, int size) {
        apply(context, textView, font, style, size);
    }
}
