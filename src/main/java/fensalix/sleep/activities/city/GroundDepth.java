/*
 * Draws one strip of a ground's side edge, left or right artwork chosen at construction, sized
 * from the ground's inner width and measured with a 2-pixel border.
 */
package fensalix.sleep.activities.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class GroundDepth extends View {
    private static final String TAG = GroundDepth.class.getSimpleName();
    public static final float basicHeight = 65;
    public static final float basicWidth = 50;

    private Bitmap groundDepth;
    private RectF dst;
    private Rect src;

    private int gdWidth = (int)basicWidth;
    private int gdHeight = (int)basicHeight;

    public GroundDepth(Context context, boolean isLeft) {
        super(context);
        groundDepth = CityResources.getGroundDepth(context, isLeft);
        src = new Rect(0, 0, groundDepth.getWidth(), groundDepth.getHeight());
        dst = new RectF(0, 0, gdWidth + 2, gdHeight + 2);
    }

    public void retuneSize(int gWidth, int edgeLen) {
        // The division is between ints, so the fraction is dropped before the float. gWidth 490
        // and edgeLen 3 give 81, then a height of 105, and the view measures 83 by 107.
        float w = gWidth / (edgeLen * 2);
        float h = w * basicHeight / basicWidth;
        dst.set(0, 0, w + 2, h + 2);
        this.gdWidth = (int)w;
        this.gdHeight = (int)h;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(groundDepth, src, dst, null);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(gdWidth + 2, gdHeight + 2);
    }
}
