/*
 * Draws a horizontal progress bar. The track is a rounded rectangle outlined with a 2-pixel
 * stroke, and the fill runs from the left edge to progressRatio times the measured width.
 * onMeasure derives the corner radius and inset bounds from the size it is given and then rebuilds
 * the gradients. setProgressRatio rebuilds them again and requests a redraw, so colors and
 * gradient length follow the latest width and ratio. Below a ratio of 1 the track and fill use the
 * red colors; at 1 or above they use the mint colors.
 */
package fensalix.sleep.activities.result;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import fensalix.sleep.tools.YFColors;

public class ProgressView extends View {

    /**
     * Outline of the full bar; updateShaders switches its color with the ratio.
     */
    private Paint trackPaint;
    private Paint fillPaint;
    /**
     * Set in onMeasure to 8/375 of the width, so it stays 0 until the first measure. It serves as
     * both the horizontal and vertical corner size.
     */
    private float cornerRadius;
    /**
     * The full bar inset by one pixel on every side. The 2-pixel stroke is centered on its edge,
     * so the inset keeps the stroke inside the view.
     */
    private RectF bounds = new RectF();
    private Path progressPath = new Path();
    /**
     * Fraction of the width to fill; from 0.99 upward onDraw fills the whole bar.
     */
    private float progressRatio;
    private Shader completeShader;
    private Shader progressShader;

    /**
     * Reachable only through the public constructor, so the paints always exist before
     * updateShaders runs.
     */
    private ProgressView(Context context) {
        super(context);
    }

    /**
     * No constructor takes an AttributeSet, so LayoutInflater cannot build this view from XML; it
     * has to be created in code.
     */
    public ProgressView(final Context context, float currentRatio) {
        this(context);
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(2f);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        progressRatio = currentRatio;
        updateShaders();
    }

    /**
     * Builds a closed rounded outline from (ox, oy) to (px, py), with corners radius wide and
     * height tall, going clockwise from the left side. When the width is at least two radii, each
     * corner is a quadratic curve and straight top and bottom edges fill the gap. When the width
     * is narrower, elliptical arcs in boxes 2·radius by 2·height are cut short so that the left
     * and right arcs meet at the horizontal middle.
     */
    private Path buildProgressPath(float ox, float oy, float px, float py, float radius, float height) {
        Path path = new Path();
        float width = px - ox;
        float totalHeight = py - oy;
        float straight = width - radius * 2;
        path.moveTo(ox, oy + height); //top-left

        if (straight < 0) {
            // The corner ellipse is centered at x = ox + radius, so reaching x = ox + width/2
            // needs radius − radius·cos(angle) = width/2. With radius 8 and width 8, (8 − 4)/8 =
            // 0.5 gives 60°.
            float angle = (float) Math.toDegrees(Math.acos((radius - width / 2f) / radius));
            path.arcTo(new RectF(ox, oy, ox + 2 * radius, oy + 2 * height), 180f, angle, false);
        } else {
            // Corner from the left side up to the top edge, ending radius to the right of ox.
            path.rQuadTo(0, -height, radius, -height);
        }

        if (straight > 0) {
            path.rLineTo(straight, 0);
        }

        if (straight < 0) {
            float angle = (float) Math.toDegrees(Math.acos((radius - width / 2f) / radius));
            // Starts at 360 − angle, which is the same point the left arc ended on, so the line
            // arcTo adds first has zero length. It then sweeps to the rightmost point.
            path.arcTo(new RectF(px - 2 * radius, oy, px, oy + 2 * height), 360f - angle, angle, false);
        } else {
            path.rQuadTo(radius, 0, radius, height);
        }

        // Right edge, between the two right corners.
        path.rLineTo(0, totalHeight - 2 * height);

        if (straight < 0) {
            float angle = (float) Math.toDegrees(Math.acos((radius - width / 2f) / radius));
            // From the rightmost point (0°), sweeps clockwise down to the middle x.
            path.arcTo(new RectF(px - 2 * radius, py - 2 * height, px, py), 0f, angle, false);
        } else {
            path.rQuadTo(0, height, -radius, height);
        }

        if (straight > 0) {
            path.rLineTo(-straight, 0);
        }

        if (straight < 0) {
            float angle = (float) Math.toDegrees(Math.acos((radius - width / 2f) / radius));
            // Starts at the middle x (180 − angle) and ends at the leftmost point, so close()
            // joins the outline back to its start.
            path.arcTo(new RectF(ox, py - 2 * height, ox + 2 * radius, py), 180f - angle, angle, false);
        } else {
            path.rQuadTo(-radius, 0, -radius, -height);
        }
        path.close();
        return path;
    }

    /**
     * Both gradients run from x = 0 to the filled length c, so the end color lands on the fill's
     * right edge at any ratio; CLAMP keeps the end color past c. Example: width 300 and ratio 0.5
     * give c = 150. Only one of the two shaders is attached to fillPaint.
     */
    private void updateShaders() {
        trackPaint.setColor(progressRatio < 1 ? YFColors.softRed : YFColors.mintLight);
        float c = progressRatio * getMeasuredWidth();
        completeShader = new LinearGradient(0, 0, c, 0, new int[]{YFColors.mintLight, YFColors.mintGreen}, null, Shader.TileMode.CLAMP);
        progressShader = new LinearGradient(0, 0, c, 0, new int[]{YFColors.softRed, YFColors.red}, null, Shader.TileMode.CLAMP);
        fillPaint.setShader(progressRatio < 1 ? progressShader : completeShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, trackPaint);
        // Between 0.99 and 1 the whole bar is filled, but with the red colors, because
        // updateShaders switches colors only at 1.
        if (progressRatio < 0.99f) {
            float fillValue = progressRatio * getMeasuredWidth();
            // Starts at 1 to match the one-pixel inset of bounds, and passes cornerRadius as both
            // the corner width and the corner height.
            progressPath = buildProgressPath(1, 1,
                    fillValue, getMeasuredHeight() - 1,
                    cornerRadius, cornerRadius);
            canvas.drawPath(progressPath, fillPaint);
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Example: a 750-pixel width gives 750·8/375 = 16.
        cornerRadius = measuredWidth * 8f / 375f;
        bounds.set(1, 1, measuredWidth - 1, measuredHeight - 1);
        // Shaders read getMeasuredWidth, which super.onMeasure has just set, so they are rebuilt
        // here for the new width.
        updateShaders();
    }

    /**
     * Rebuilds the gradients because their length and colors depend on the ratio; invalidate then
     * schedules onDraw.
     */
    public void setProgressRatio(float ratio) {
        progressRatio = ratio;
        updateShaders();
        invalidate();
    }
}
