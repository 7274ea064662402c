/*
 * Holds the wheel's position as a float offset in rows from minValue, and both dragging and
 * animation move it through moveTo, which clamps it, rounds it to the value and tells the
 * in-scrolling listener of each change. A turn records valueBeforeTurn when it starts; animateTo
 * eases the offset to a whole row over 300 ms, and settled compares the final value with that
 * start. setValueSilently and the range setters stop any animation and set the offset directly,
 * and onDraw lays rows out around the vertical centre from the offset.
 */
package fensalix.sleep.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import fensalix.sleep.tools.theme.ThemeManager;

/**
 * A wheel of values (minValue..maxValue, shown as displayedValues when given) with three rows in
 * view; the middle row is the value. Dragging or flinging turns it; it settles on a row.
 * OnValueChangeListenerInScrolling hears each row passing the middle, OnValueChangeListener the
 * settled value (from the one before the turn). setValueSilently tells no one.
 */
public class NumberPickerView extends View {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public interface OnValueChangeListenerInScrolling {
        void onValueChangeInScrolling(NumberPickerView picker, int oldVal, int newVal);
    }

    private static final int VISIBLE_ROWS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] displayedValues;
    private int minValue;
    private int maxValue;
    private int normalTextColor = Color.GRAY;
    /** 0 until set: the middle row takes the current theme's text colour. */
    private int selectedTextColor = 0;
    private Paint.Align textAlign = Paint.Align.CENTER;
    private float friction = 0.015f;

    /** Position of the wheel in rows from minValue; whole numbers are settled values. */
    private float offset;
    /**
     * Equals minValue plus the rounded offset after each move, so it changes row by row during a
     * turn, not only when the wheel settles.
     */
    private int value;
    /**
     * The value when the current turn began; settled compares against it, so the change listener
     * gets one call per turn, from start to end, however many rows passed.
     */
    private int valueBeforeTurn;
    private float lastY;
    private VelocityTracker velocityTracker;
    private ValueAnimator animator;

    private OnValueChangeListener onValueChangeListener;
    private OnValueChangeListenerInScrolling onValueChangeListenerInScrolling;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDisplayedValues(String[] values) {
        this.displayedValues = values;
        invalidate();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // The value is raised to the new minimum and the offset recomputed, since the offset is
        // counted from minValue: with value 3, setMinValue(5) gives value 5 and offset 0.
        setValueSilently(Math.max(value, minValue));
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setValueSilently(Math.min(value, maxValue));
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        setValueSilently(value);
    }

    public void setValueSilently(int value) {
        // Stopping first keeps a running animation from moving the offset again on its next frame.
        stopAnimation();
        this.value = clamp(value);
        this.offset = this.value - minValue;
        invalidate();
    }

    /** Turns the wheel to the value, then tells the OnValueChangeListener. */
    public void smoothScrollToValue(int value) {
        smoothScrollToValue(value, true);
    }

    public void smoothScrollToValue(int value, boolean notify) {
        // The change listener will report from the value held now, not from where an earlier turn
        // began.
        valueBeforeTurn = this.value;
        animateTo(clamp(value) - minValue, notify);
    }

    public void setValueWithAnimation(int value, boolean notify) {
        smoothScrollToValue(value, notify);
    }

    public void setNormalTextColor(int color) {
        normalTextColor = color;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setTextAlign(Paint.Align align) {
        textAlign = align;
        invalidate();
    }

    /** How fast a fling slows down; larger stops sooner. */
    public void setFriction(float friction) {
        this.friction = friction;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        onValueChangeListener = listener;
    }

    public void setOnValueChangeListenerInScrolling(OnValueChangeListenerInScrolling listener) {
        onValueChangeListenerInScrolling = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any settle animation so the finger takes over the wheel; the turn is
                // measured from here.
                stopAnimation();
                valueBeforeTurn = value;
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down raises screen y and lowers the offset toward smaller values; a
                // drag of one row height moves one row.
                moveTo(offset - (event.getY() - lastY) / rowHeight());
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float rowsPerSecond = -velocityTracker.getYVelocity() / rowHeight();
                velocityTracker.recycle();
                velocityTracker = null;
                // A fling runs on for velocity * (1 - friction * 50) / 4 rows, then settles.
                float travel = rowsPerSecond * Math.max(0f, 1f - friction * 50f) / 4f;
                // Example: a fling up at 2000 px/s with 100 px rows is 20 rows/s; friction 0.015
                // gives a factor of 0.25, so travel is 1.25 rows and offset 3.2 settles on row 4.
                // Friction 0.02 or more gives no travel, only a snap to the nearest row.
                animateTo(Math.round(offset + travel), true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float newOffset) {
        offset = Math.max(0, Math.min(maxValue - minValue, newOffset));
        int newValue = clamp(minValue + Math.round(offset));
        if (newValue != value) {
            int old = value;
            value = newValue;
            if (onValueChangeListenerInScrolling != null) {
                onValueChangeListenerInScrolling.onValueChangeInScrolling(this, old, newValue);
            }
        }
        invalidate();
    }

    private void animateTo(float targetOffset, final boolean notify) {
        stopAnimation();
        // A fling past either end is cut to the first or last row.
        float target = Math.max(0, Math.min(maxValue - minValue, targetOffset));
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((float) animation.getAnimatedValue());
                // Settling runs only on the frame that reaches the end, so an animation cancelled
                // by stopAnimation never notifies.
                if (animation.getAnimatedFraction() >= 1f) settled(notify);
            }
        });
        animator.start();
    }

    private void settled(boolean notify) {
        animator = null;
        // A turn that ends on its starting row reports nothing.
        if (notify && value != valueBeforeTurn && onValueChangeListener != null) {
            onValueChangeListener.onValueChange(this, valueBeforeTurn, value);
        }
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private float rowHeight() {
        // At least 1 so offsets stay finite before the view has a height.
        return Math.max(1f, getHeight() / (float) VISIBLE_ROWS);
    }

    private String label(int v) {
        int index = v - minValue;
        // Labels are indexed from minValue; a value with no label in range shows as its number.
        if (displayedValues != null && index >= 0 && index < displayedValues.length) return displayedValues[index];
        return String.valueOf(v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = rowHeight();
        float centerY = getHeight() / 2f;
        paint.setTextAlign(textAlign);
        float x = textAlign == Paint.Align.LEFT ? getPaddingLeft()
                : textAlign == Paint.Align.RIGHT ? getWidth() - getPaddingRight() : getWidth() / 2f;
        // Starts two rows above the floor of the offset and the loop draws six rows, so partly
        // visible edge rows appear while scrolling: offset 4.3 draws rows 2 to 7.
        int first = (int) Math.floor(offset) - VISIBLE_ROWS / 2 - 1;
        for (int row = first; row <= first + VISIBLE_ROWS + 2; row++) {
            int v = minValue + row;
            if (v < minValue || v > maxValue) continue;
            // The row equal to the offset sits on the centre line; each row away moves one
            // rowHeight.
            float y = centerY + (row - offset) * rowHeight;
            paint.setColor(v != value ? normalTextColor
                    : selectedTextColor != 0 ? selectedTextColor : ThemeManager.getColors().getTextColor());
            // Subtracting half of descent plus ascent centres the glyphs vertically on y.
            canvas.drawText(label(v), x, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}
