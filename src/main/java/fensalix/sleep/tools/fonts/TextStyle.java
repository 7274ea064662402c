/*
 * Applies a typeface and a screen-scaled pixel text size to TextView and EditText widgets, and can
 * shrink the text to fit a box. The style methods scale the requested size by the longer screen
 * side held in screenSize. The fit methods call them first and then measure the view. Only if the
 * view reaches the box do they turn on uniform autosize from min(10, size - 1) up to the current
 * size in 1 px steps, and the EditText variant also shrinks and re-measures by hand. The trailing
 * methods just forward to these four.
 */
package fensalix.sleep.tools.fonts;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import fensalix.sleep.tools.YFMath;

public class TextStyle {
    /**
     * Read once when the class loads; taking the larger of x and y below gives the same scale in
     * either orientation.
     */
    private static final Point screenSize = YFMath.getScreenSize();

    public static void applyEditTextStyle(Context context, EditText editText, YFFonts font, int size) {
        editText.setTypeface(font.getTypeface(context));
        // A size of 0 or below keeps the current text size and changes only the typeface. For
        // example, size 20 on a screen whose longer side is 1334 px gives 20 * 1334 / 667 = 40 px.
        if (size > 0) {
            // Scale the size relative to a reference screen length of 667 px
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (size * Math.max(screenSize.x, screenSize.y) / 667f));
        }
    }

    public static void fitEditText(Context context, EditText editText, YFFonts font, int size, Point maxSize) {
        applyEditTextStyle(context, editText, font, size);
        // A maxLines of 1 or less counts as single-line: the width is left free so the line can
        // grow past the box, and the height is fixed to maxSize.y. Multi-line text is held to a
        // fixed width so it wraps, with the height left free, so overflow shows in that axis.
        boolean singleLined = editText.getMaxLines() <= 1;
        // The width spec is 90% of maxSize.x (450 for a 500 px box), while the check below
        // compares against the full maxSize.x.
        editText.measure(
                View.MeasureSpec.makeMeasureSpec((int) (0.9f * maxSize.x), singleLined ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxSize.y, singleLined ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED)
        );
        // Only when the text reaches either bound is it shrunk in 1 px steps, stopping once it
        // fits or at min(10, size - 1). So 40 px gives 10..40, and 8 px gives
        // 7..8.
        if (editText.getMeasuredWidth() >= maxSize.x || editText.getMeasuredHeight() >= maxSize.y) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                editText.setAutoSizeTextTypeUniformWithConfiguration(Math.min(10, (int) editText.getTextSize() - 1), (int) editText.getTextSize(), 1, TypedValue.COMPLEX_UNIT_PX);
            } else {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(editText, Math.min(10, (int) editText.getTextSize() - 1), (int) editText.getTextSize(), 1, TypedValue.COMPLEX_UNIT_PX);
            }
            // The loop tests only width for single-line text and only height for multi-line text.
            // It stops before the next 1 px step would go below minSize, and it re-measures after
            // each step so the test sees the new size.
            int minSize = Math.min(10, (int) editText.getTextSize() - 1);
            while (editText.getTextSize() - 1 >= minSize
                    && (singleLined ? editText.getMeasuredWidth() >= maxSize.x : editText.getMeasuredHeight() >= maxSize.y)) {
                editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editText.getTextSize() - 1);
                editText.measure(
                        View.MeasureSpec.makeMeasureSpec((int) (0.9f * maxSize.x), singleLined ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(maxSize.y, singleLined ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED)
                );
            }
        }
    }

    public static void applyTextViewStyle(Context context, TextView textView, YFFonts font, int size) {
        textView.setTypeface(font.getTypeface(context));
        if (size > 0) {
            // Scale the size relative to a reference screen length of 667 px
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (size * Math.max(screenSize.x, screenSize.y) / 667f));
        }
    }

    public static void fitTextView(Context context, TextView textView, YFFonts font, int size, Point maxSize) {
        applyTextViewStyle(context, textView, font, size);
        boolean singleLined = textView.getMaxLines() <= 1;
        textView.measure(
                View.MeasureSpec.makeMeasureSpec((int) (0.9f * maxSize.x), singleLined ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(maxSize.y, singleLined ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED)
        );
        // Unlike fitEditText, no manual shrink follows; the size set by applyTextViewStyle stays,
        // and autosize does any shrinking when the view is laid out.
        if (textView.getMeasuredWidth() >= maxSize.x || textView.getMeasuredHeight() >= maxSize.y) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                textView.setAutoSizeTextTypeUniformWithConfiguration(Math.min(10, (int) textView.getTextSize() - 1), (int) textView.getTextSize(), 1, TypedValue.COMPLEX_UNIT_PX);
            } else {
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, Math.min(10, (int) textView.getTextSize() - 1), (int) textView.getTextSize(), 1, TypedValue.COMPLEX_UNIT_PX);
            }
        }
    }

    // Other names of the calls above.

    public static void setFont(Context context, TextView textView, YFFonts font, int size) {
        applyTextViewStyle(context, textView, font, size);
    }

    public static void apply(Context context, TextView textView, YFFonts font, int size) {
        applyTextViewStyle(context, textView, font, size);
    }

    public static void applyFont(Context context, TextView textView, YFFonts font, int size) {
        applyTextViewStyle(context, textView, font, size);
    }

    public static void setStyle(Context context, TextView textView, YFFonts font, int size) {
        applyTextViewStyle(context, textView, font, size);
    }

    /**
     * EditText extends TextView, so the TextView aliases also accept one and run the same steps as
     * this.
     */
    public static void setEditTextStyle(Context context, EditText editText, YFFonts font, int size) {
        applyEditTextStyle(context, editText, font, size);
    }

    /**
     * These four go through fitTextView, so an EditText passed here gets autosize but not the
     * manual shrink loop of fitEditText.
     */
    public static void applyStyle(Context context, TextView textView, YFFonts font, int size, Point maxSize) {
        fitTextView(context, textView, font, size, maxSize);
    }

    public static void applyFitFont(Context context, TextView textView, YFFonts font, int size, Point maxSize) {
        fitTextView(context, textView, font, size, maxSize);
    }

    public static void applyFitting(Context context, TextView textView, YFFonts font, int size, Point maxSize) {
        fitTextView(context, textView, font, size, maxSize);
    }

    public static void setStyleInBounds(Context context, TextView textView, YFFonts font, int size, Point maxSize) {
        fitTextView(context, textView, font, size, maxSize);
    }
}
