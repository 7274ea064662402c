/*
 * Draws one road segment between two grounds, using one artwork for both diagonal directions;
 * setNeedFlip mirrors it for the second direction. Its measured size feeds CityView's road gap
 * calculation.
 */
package fensalix.sleep.activities.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class RoadView extends View {
    private static final String TAG = RoadView.class.getSimpleName();
    private static final float basicHeight = 101.111f;
    private static final float basicWidth = 175.556f;
    private Bitmap road;
    private boolean isFlipped; // when true the road is drawn mirrored vertically
    private RectF dst;
    private Rect src;
    private int rWidth = (int) basicWidth;
    private int rHeight = (int) basicHeight;

    public RoadView(Context context) {
        super(context);
        road = CityResources.getRoad(context);
        isFlipped = false;
        src = new Rect(0, 0, road.getWidth(), road.getHeight());
        dst = new RectF(0, 0, basicWidth, basicHeight);
    }

    public void setNeedFlip(boolean flip) {
        isFlipped = flip;
        invalidate();
    }

    public void retuneSize(int gWidth) {
        // The width is gWidth * 1.75556 / 3 and the height keeps the artwork's proportion, so
        // gWidth 490 gives about 286.7 by 165.2, measured 286 by 165.
        float w = gWidth * basicWidth / Ground.basicWidth / 3;
        float h = w * basicHeight / basicWidth;
        dst.set(0, 0, w, h);
        rWidth = (int) w;
        rHeight = (int) h;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isFlipped)
            canvas.scale(1f, -1f, dst.width() / 2, dst.height() / 2);
        canvas.drawBitmap(road, src, dst, null);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(rWidth, rHeight);
    }
}
