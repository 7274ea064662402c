/*
 * Keeps a displayed value, shown, that setProgress moves toward the requested progress, either at
 * once or over a 500 ms animation. onDraw paints a track and a filled part proportional to shown /
 * max, with the icon drawn as a square at the right end. The setters only store values and
 * invalidate, so changes appear on the next draw.
 */
package fensalix.sleep.activities.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded progress bar (progress out of max) with an optional icon at its end. The setters
 * chain: setColors(...).setIcon(...).setAnimated(...).setProgress(max, progress).
 */
public class YFProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int foregroundColor = Color.parseColor("#59B38E");
    private int backgroundColor = Color.parseColor("#33000000");
    private Bitmap icon;
    private boolean animated = true;
    /**
     * Never below 1 after setProgress, so the division by max in onDraw stays defined.
     */
    private int max = 1;
    /**
     * The value currently drawn; during an animation it lies between the old and the new progress.
     */
    private float shown;
    private ValueAnimator animator;

    public YFProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours as "#RRGGBB" or "#AARRGGBB": the filled part and the track. */
    public YFProgressView setColors(String foreground, String background) {
        foregroundColor = Color.parseColor(foreground);
        backgroundColor = Color.parseColor(background);
        invalidate();
        return this;
    }

    public YFProgressView setIcon(Bitmap icon) {
        this.icon = icon;
        invalidate();
        return this;
    }

    public YFProgressView setImage(Bitmap image) {
        return setIcon(image);
    }

    public YFProgressView setAnimated(boolean animated) {
        this.animated = animated;
        return this;
    }

    public void setProgress(int max, int progress) {
        this.max = Math.max(1, max);
        float target = Math.min(progress, this.max);
        // A running animation is cancelled so only one animator writes shown. The new one starts
        // from wherever shown is, so a progress change mid-animation continues without a jump.
        if (animator != null) {
            animator.cancel();
        }
        if (animated) {
            animator = ValueAnimator.ofFloat(shown, target);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    shown = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            shown = target;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        // With an icon, the icon takes a square as wide as the view's height at the right, and the
        // track stops at the icon's centre so the icon covers its end. For example, a 300 x 30
        // view with an icon gets a track 285 wide and 10 high, from y 10 to 20, and progress 3 of
        // 4 fills 213.75 of it.
        float iconSize = icon == null ? 0 : h;
        float barHeight = h / 3f;
        float barWidth = getWidth() - iconSize / 2f;
        float top = (h - barHeight) / 2f;
        paint.setColor(backgroundColor);
        rect.set(0, top, barWidth, top + barHeight);
        // A corner radius of half the bar height makes both ends fully round.
        canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, paint);
        paint.setColor(foregroundColor);
        rect.set(0, top, barWidth * shown / max, top + barHeight);
        canvas.drawRoundRect(rect, barHeight / 2f, barHeight / 2f, paint);
        if (icon != null) {
            canvas.drawBitmap(icon, null, new Rect((int) (getWidth() - iconSize), 0, getWidth(), h), null);
        }
    }
}
