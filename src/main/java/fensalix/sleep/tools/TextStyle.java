package fensalix.sleep.tools;

import android.content.Context;
import android.widget.TextView;

/**
 * The older name of TextStyler.apply.
 */
public class TextStyle {

    public static void setFont(Context context, TextView textView, String font, int style, int size) {
        TextStyler.apply(context, textView, font, style, size);
    }
}
