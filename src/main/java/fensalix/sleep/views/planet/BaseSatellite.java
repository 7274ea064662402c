/*
 * A square view drawing one bitmap resource, sized from the width as width*16/375 and tinted with
 * the theme's main colour while attached. The constructor loads the bitmap. onMeasure fixes the
 * source and target rectangles that onDraw uses to scale the whole bitmap into the square.
 */
package fensalix.sleep.views.planet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.Calendar;

import rx.functions.Action1;

import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;

public class BaseSatellite extends View implements SateliiteInterface, Themed {
    private static final String TAG = "BaseSatellite";
    private Bitmap bitmap;
    private Paint alarmPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Rect srcRect = new Rect();
    private RectF tgtRect = new RectF();

    private Action1<Theme> loadThemeAction = new Action1<Theme>() {
        @Override
        public void call(Theme theme) {
            alarmPaint.setColor(theme.mainColor());
            // SRC_IN keeps the bitmap's alpha shape and replaces its colours with the theme
            // colour.
            alarmPaint.setColorFilter(new PorterDuffColorFilter(theme.mainColor(), PorterDuff.Mode.SRC_IN));
            invalidate();
        }
    };


    public BaseSatellite(Context context, int res) {
        super(context);

        bitmap = BitmapLoader.getImage(context, res, 1);

        alarmPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.register(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, srcRect, tgtRect, alarmPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int screenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int size = screenWidth*16/375;

        // The source is the whole bitmap and the target the measured square, so drawBitmap scales
        // the image to fit. Only the width's size is read, whatever the measure mode; for example
        // a width of 375 gives a 16 px square.
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        tgtRect.set(0, 0, size, size);
        setMeasuredDimension(size, size);
    }

    @Override
    public View getSatelliteView() {
        return this;
    }

    @Override
    public void updateTimeInfo(Calendar c) {}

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
