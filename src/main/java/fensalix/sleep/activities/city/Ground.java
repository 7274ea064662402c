/*
 * Draws one block's ground tile, filled artwork if the block has buildings and empty artwork
 * otherwise, scaled into a rectangle with a 2-pixel border. retuneSize sets the tile size and
 * returns its inner width, which CityView uses to size every other piece; onMeasure reports that
 * size plus the border.
 */
package fensalix.sleep.activities.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class Ground extends View {
    private static final String TAG = Ground.class.getSimpleName();
    public static final float basicWidth = 100;
    public static final float basicHeight = 57.735f;

    private Bitmap ground;
    private Bitmap emptyGround;
    private int bCount;
    private RectF dst;
    private Rect ogSrc;
    private Rect egSrc;

    private int edgeLen = 3;

    /**
     * Field initializers run before the constructor assigns edgeLen, so the size before the first
     * retuneSize is 300 by 173 plus the border.
     */
    private int gWidth = (int) (basicWidth * edgeLen);
    private int gHeight = (int) (basicHeight * edgeLen);

    private Ground(Context context) {
        super(context);
    }

    public Ground(Context context, int edgeLen, int bCount) {
        this(context);
        ground = CityResources.getGround(context);
        emptyGround = CityResources.getEmptyGround(context);
        this.bCount = bCount;
        this.edgeLen = edgeLen;
        ogSrc = new Rect(0, 0, ground.getWidth(), ground.getHeight());
        egSrc = new Rect(0, 0, emptyGround.getWidth(), emptyGround.getHeight());
        dst = new RectF(0, 0, gWidth + 2, gHeight + 2);
    }

    /**
     * Picks whichever offered side is tighter relative to the current tile, takes 0.7 of it and
     * derives the other side from the fixed proportion. Offered 700 by 700 against a 302 by 175
     * tile, width is tighter, giving 490 by 282.
     */
    public int retuneSize(int width, int height) {
        float wr = width / dst.width();
        float hr = height / dst.height();

        if (wr <= hr){
            float w = width * 0.7f;
            float h = w * basicHeight / basicWidth;
            dst.set(0, 0, w + 2 , 2 + h);

            gWidth = (int) w;
            gHeight = (int) h;
        }
        else {
            float h = height * 0.7f;
            float w = h * basicWidth / basicHeight;
            dst.set(0, 0, w + 2 , 2 + h);

            gWidth = (int) w;
            gHeight = (int) h;
        }
        requestLayout();
        invalidate();
        return gWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bCount > 0 ? ground : emptyGround, bCount > 0 ? ogSrc : egSrc, dst, null);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(gWidth + 2, gHeight + 2);
    }
}
