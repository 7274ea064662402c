/*
 * Applies a typeface and a pixel size, scaled to the screen, to a text view, and the EditText
 * overload does the same.
 */
package fensalix.utils.helpdesk.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

public class TextStyle {

    public static void setFont(Context context, TextView text, String font_name, int style, int size) {
        // A null font_name falls back to the default typeface. Otherwise it is an asset path, and
        // the font is loaded anew on every call.
        text.setTypeface(font_name == null ? Typeface.DEFAULT : Typeface.createFromAsset(context.getAssets(), font_name), style);
        // A size of 0 or less keeps the view's current size. For example, size 16 on a screen
        // 1334px tall gives 1334 * 16 / 667 = 32px.
        if (size > 0) {
            // size is scaled to the screen height, relative to a 667px reference height
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, YFScreen.screenSize(context).y * size / 667);
        }
    }

    public static void setFont(Context context, EditText text, String font_name, int style, int size) {
        text.setTypeface(font_name == null ? Typeface.DEFAULT : Typeface.createFromAsset(context.getAssets(), font_name), style);
        if (size > 0) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, YFScreen.screenSize(context).y * size / 667);
        }
    }
}
