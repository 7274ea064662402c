/*
 * Draws a capsule-shaped bar: a soft-red outline and, inside it, a fill whose width follows the
 * ratio. The fill is red below full and mint green at full. setShakeRatio clamps the value and
 * triggers a redraw.
 */
package fensalix.sleep.activities.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import fensalix.sleep.tools.YFColors;

/**
 * The shake bar: a rounded track filled to the current ratio, kept between 0 and 1.
 */
public class ShakeProgressView extends View {
    private float nowRatio;
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public ShakeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(2f);
        trackPaint.setColor(YFColors.softRed);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setShakeRatio(float ratio) {
        // Clamped, so 1.3 draws a full green bar and -0.2 an empty one.
        nowRatio = Math.max(0f, Math.min(1f, ratio));
        invalidate();
    }

    public float getNowRatio() {
        return nowRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // The 1-pixel inset is half of the 2-pixel stroke, which keeps the centred outline inside
        // the view's bounds.
        rect.set(1, 1, getWidth() - 1, getHeight() - 1);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        fillPaint.setColor(nowRatio >= 1 ? YFColors.mintGreen : YFColors.red);
        // Fill width is (width - 2) * ratio; with a width of 202 and a ratio of 0.5 it runs from x
        // = 1 to x = 101.
        rect.set(1, 1, 1 + (getWidth() - 2) * nowRatio, getHeight() - 1);
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        super.onDraw(canvas);
    }
}
