/*
 * A small square view drawing one line segment through its centre, rotated by the degree given to
 * updateAngle. onMeasure derives the line length, stroke and box size from the measure spec, and
 * while attached the theme supplies the line colour.
 */
package fensalix.sleep.views.planet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import rx.functions.Action1;

import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;

public class LinePlanet extends View implements PlanetInterface, Themed {
    private static final int DEFAULT_POINT_COLOR = 0x99000000;
    private static final float DEFAULT_STROKE_WIDTH = 1.5f;

    private DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
    /**
     * Starts at 1.5 dp; onMeasure replaces it with a value based on the height.
     */
    private float stroke_width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_STROKE_WIDTH, displayMetrics);
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point center;
    private float radius;
    private float rotate_angle;

    private Action1<Theme> loadThemeAction = new Action1<Theme>() {
        @Override
        public void call(Theme theme) {
            paint.setColor(theme.lineColor());
            invalidate();
        }
    };

    public LinePlanet(Context context) {
        super(context);

        paint.setColor(DEFAULT_POINT_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke_width);

        center = new Point();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.register(this);
    }

    @Override
    public View getPlanetView() {
        return this;
    }

    @Override
    public void updateAngle(int degree) {
        rotate_angle = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotating about the centre keeps the segment, of length 2*radius, centred; positive
        // degrees turn it clockwise on screen.
        canvas.rotate(rotate_angle, center.x, center.y);
        canvas.drawLine(center.x,
                        center.y-radius,
                        center.x,
                        center.y+radius,
                        paint);

        canvas.save();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The stroke follows the height, while the radius follows whichever side is smaller.
        int max_d = View.MeasureSpec.getSize(heightMeasureSpec);
        int min_d = View.MeasureSpec.getSize(widthMeasureSpec);
        if (max_d < min_d) {
            min_d = max_d;
        }

        stroke_width = max_d*0.003f;
        paint.setStrokeWidth(stroke_width);

        // For a 400 by 800 spec, min_d is 400, radius 10, stroke 2.4, the box (int)(40+4.8) = 44
        // px and the centre (22, 22).
        radius = 0.05f * min_d/2;

        // The side is twice the line's length plus two strokes, so the rotated line fits in the
        // square.
        int measured_d = (int)(radius * 4 + stroke_width * 2);

        center.set(measured_d/2, measured_d/2);
        setMeasuredDimension(measured_d, measured_d);
    }

    @Override
    public Action1<Theme> loadTheme() {
        return loadThemeAction;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeManager.unregister(this);
    }
}
