/*
 * Draws the crossing tile that sits between four grounds, sized from the ground's inner width and
 * measured at exactly its drawn size, with no border.
 */
package fensalix.sleep.activities.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class IntersectionView extends View {
    private static final String TAG = IntersectionView.class.getSimpleName();
    private static final float basicHeight = 28.89f;
    private static final float basicWidth = 50;
    private Bitmap intersection;
    private RectF dst;
    private Rect src;

    private int iHeight = (int) basicHeight;
    private int iWidth = (int) basicWidth;

    public IntersectionView(Context context) {
        super(context);
        intersection = CityResources.getIntersection(context);
        src = new Rect(0, 0, intersection.getWidth(), intersection.getHeight());
        dst = new RectF(0, 0, basicWidth, basicHeight);
    }

    public void retuneSize(int gWidth) {
        // This is one sixth of the ground's inner width, since basicWidth is half of
        // Ground.basicWidth and the result is divided by 3. The height keeps the artwork's
        // proportion, so gWidth 490 gives about 81.7 by 47.2, measured as 81 by 47.
        float w = gWidth * basicWidth / Ground.basicWidth / 3f;
        float h = w * basicHeight / basicWidth;
        dst.set(0, 0, w, h);
        iWidth = (int) w;
        iHeight = (int) h;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(intersection, src, dst, null);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(iWidth, iHeight);
    }
}
