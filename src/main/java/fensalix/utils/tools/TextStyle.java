/*
 * Applies a typeface, a style and a screen-scaled pixel size to a TextView or an EditText, with
 * the same logic in both overloads.
 */
package fensalix.utils.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

public class TextStyle {
    public static void setFont(Context context, TextView text, String font_name, int style, int size) {
        // A null font name falls back to Typeface.DEFAULT. Otherwise font_name is an asset path,
        // loaded on each call.
        text.setTypeface((font_name==null) ?
                        Typeface.DEFAULT :
                        Typeface.createFromAsset(context.getAssets(), font_name),
                style);
        // The size is scaled against a reference height of 667, so a y of 1334 with size 16 gives
        // 32 px. Zero or a negative size keeps the current text size.
        if(size > 0)
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (YFScreen.screenSize(context).y*size/667));
    }

    public static void setFont(Context context, EditText text, String font_name, int style, int size) {
        text.setTypeface(
                (font_name==null) ?
                        Typeface.DEFAULT :
                        Typeface.createFromAsset(context.getAssets(), font_name),
                style);
        if(size > 0)
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (YFScreen.screenSize(context).y*size/667));
    }
}
