/*
 * Both setFont forms style the view through TextStyler.apply; the maxSize form then measures the
 * view and turns on uniform auto-size when it does not fit.
 */
package fensalix.sleep.tools;

import android.content.Context;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

/**
 * The older name of TextStyler.apply. The maxSize form also fits the text into maxSize by the
 * same rule as fonts.TextStyle.fitTextView.
 */
public class TextStyle {

    public static void setFont(Context context, TextView textView, String font, int style, int size) {
        TextStyler.apply(context, textView, font, style, size);
    }

    public static void setFont(Context context, TextView textView, String font, int style, int size, PointF maxSize) {
        TextStyler.apply(context, textView, font, style, size);
        boolean singleLined = textView.getMaxLines() <= 1;
        // A single-line view is measured with free width and exact height, a multi-line one with
        // an exact width of 90% of maxSize.x and free height.
        textView.measure(View.MeasureSpec.makeMeasureSpec((int) (0.9f * maxSize.x), singleLined ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) maxSize.y, singleLined ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED));
        // Auto-size then runs from min(10, size - 1) up to the current size in 1 px steps: a 40 px
        // text gets 10..40.
        if (textView.getMeasuredWidth() >= maxSize.x || textView.getMeasuredHeight() >= maxSize.y)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, Math.min(10, (int) textView.getTextSize() - 1), (int) textView.getTextSize(), 1, TypedValue.COMPLEX_UNIT_PX);
    }
}
