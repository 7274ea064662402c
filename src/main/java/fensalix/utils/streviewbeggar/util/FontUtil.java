package fensalix.utils.streviewbeggar.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class FontUtil {

    /**
     * Sets the font file from assets (the default typeface when the app ships no such file) in the
     * given style, and a size scaled to the screen height against a 667 px reference.
     */
    public static void applyFont(Context context, TextView text, String asset, int style, int size) {
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
        } catch (RuntimeException e) {
            typeface = Typeface.DEFAULT;
        }
        text.setTypeface(typeface, style);
        if (size > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getScreenSize(context).y * size / 667);
        }
    }
}
