/*
 * Draws a stroked circle and a slightly larger concentric arc, both in the foreground color.
 * onMeasure derives the radii, center, arc bounds and stroke width from the view size.
 * setArcAngles chooses which part of the outer ring onDraw strokes. The getters return zero
 * geometry until the first measure.
 */
package fensalix.sleep.activities.walkthrough;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import fensalix.sleep.tools.YFColors;

public class CircleView extends View {
    private float circleRadius;
    private float arcRadius;
    private Paint circlePaint;
    private Paint arcPaint;
    private RectF arcBounds;

    private boolean reversed;
    private int startAngle;
    private int endAngle;

    private PointF circleCenter;

    public CircleView(Context context) {
        super(context);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(YFColors.foreground);
        arcPaint.setColor(YFColors.foreground);
        arcBounds = new RectF(); //size & center will be set in onMeasure
        circleCenter = new PointF();

        invalidate();
    }

    public void setArcAngles(float startAngle, float endAngle, boolean reversed){
        this.reversed = reversed;
        // Angles are rounded to whole degrees and reduced modulo 360 so onDraw can compare them
        // directly.
        this.startAngle = Math.round(startAngle)%360;
        this.endAngle = Math.round(endAngle)%360;
        invalidate();
    }


    public float getArcRadius() {
        return arcRadius;
    }

    public PointF getCircleCenter() {
        return circleCenter;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(circleCenter.x, circleCenter.y, circleRadius, circlePaint);
        // An end angle below the start wraps past 0. Start 300 and end 60 give f = 420 and a sweep
        // of 120. With reversed, a full extra turn is added, so equal angles draw a whole ring
        // instead of nothing.
        int f = endAngle < startAngle ? endAngle + 360 : endAngle;
        float sweepAngle = f - startAngle + (reversed ? 360:0);
        // Canvas angles start at 3 o'clock, so subtracting 90 makes angle 0 point up and the
        // positive sweep run clockwise from the top.
        canvas.drawArc(arcBounds, startAngle - 90, sweepAngle, false, arcPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        float strokeWidth = height*0.003f;
        // Both radii use the shorter side so the ring fits. Subtracting half the stroke keeps the
        // stroke's outer edge at the stated fraction. For 800 by 1000, the stroke is 3, the circle
        // radius 248.5 and the arc radius 268.5, centered at (400, 500).
        float size = height > width ? width : height;

        circleRadius = size*0.625f/2 - strokeWidth/2;

        arcRadius = size*0.675f/2 - strokeWidth/2;
        circleCenter.set(width / 2f, height / 2f);
        arcBounds.set(
                circleCenter.x - arcRadius,
                circleCenter.y - arcRadius,
                circleCenter.x + arcRadius,
                circleCenter.y + arcRadius
        );

        circlePaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeWidth(strokeWidth);

        setMeasuredDimension(width, height);
    }
}
