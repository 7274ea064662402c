/*
 * Draws one block's ground tile, sized from Ground's basic cell and optionally framed by a road
 * bitmap. The ground rectangle sits inside the view rectangle, inset on each side by a margin when
 * there is a road. onMeasure reports the view rectangle, and the two road getters return the
 * insets. retuneSize fits the tile to a container and recomputes both rectangles.
 */
package fensalix.sleep.activities.city.resources;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import fensalix.sleep.activities.city.CityResources;
import fensalix.sleep.activities.city.Ground;

/**
 * A block's ground tile for TownView, with a road margin of one road unit on every side. The
 * ground keeps Ground's 100 x 57.735 ratio per cell.
 */
public class GroundView extends View {
    private Bitmap ground;
    private Bitmap road;
    /**
     * Picks the bitmap: a positive count gets the ground bitmap, and zero or less gets the empty
     * ground.
     */
    private int bCount;
    private boolean hasRoad;
    private int edgeLen;
    private int xCount;
    private int yCount;

    private RectF groundRect = new RectF();
    private RectF viewRect = new RectF();

    public GroundView(Context context, int edgeLen, int bCount, boolean hasRoad, int xCount, int yCount) {
        super(context);
        this.edgeLen = edgeLen;
        this.bCount = bCount;
        this.hasRoad = hasRoad;
        this.xCount = xCount;
        this.yCount = yCount;
        ground = bCount > 0 ? CityResources.getGround(context) : CityResources.getEmptyGround(context);
        road = CityResources.getRoad(context);
        setGroundSize(Ground.basicWidth * edgeLen * xCount);
    }

    private void setGroundSize(float w) {
        // Keeps the cell ratio and scales it by the grid's shape: with a 2 x 1 grid and w 200, h =
        // 200 x 57.735 / 100 x 1 / 2 ≈ 57.7.
        float h = w * Ground.basicHeight / Ground.basicWidth * yCount / xCount;
        // The margin is a quarter of one unit, since w / (edgeLen x xCount) is the width of one
        // unit: with edgeLen 1, xCount 2 and w 200, dw = 25 and the view is 250 wide. Without a
        // road it is 0.
        float dw = hasRoad ? w / (edgeLen * xCount * 4) : 0;
        float dh = hasRoad ? h / (edgeLen * yCount * 4) : 0;
        groundRect.set(dw, dh, dw + w, dh + h);
        viewRect.set(0, 0, w + dw * 2, h + dh * 2);
    }

    /**
     * Fits the ground to 70% of the tighter axis and returns its width.
     */
    public float retuneSize(int width, int height) {
        // Tries 70% of the width first; if that implies a height above 70% of the available
        // height, it derives the width from the height instead. For example, with 1000 x 300 and a
        // 1 x 1 grid, w 700 implies about 404 > 210, so w = 210 x 100 / 57.735 ≈ 363.7.
        float w = width * 0.7f;
        float hByWidth = w * Ground.basicHeight / Ground.basicWidth * yCount / xCount;
        if (hByWidth > height * 0.7f) {
            w = height * 0.7f * Ground.basicWidth / Ground.basicHeight * xCount / yCount;
        }
        setGroundSize(w);
        // Requests a new layout because the measured size comes from viewRect, which setGroundSize
        // has just changed.
        requestLayout();
        invalidate();
        // Returns the ground's width without the road margins.
        return groundRect.width();
    }

    public RectF getGroundRect() {
        return groundRect;
    }

    public float getRoadWDiffUnit() {
        return groundRect.left;
    }

    public float getRoadHDiffUnit() {
        return groundRect.top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (hasRoad) {
            // The road is stretched over the whole view and the ground is drawn over it, so the
            // road shows only in the margin.
            canvas.drawBitmap(road, new Rect(0, 0, road.getWidth(), road.getHeight()), viewRect, null);
        }
        canvas.drawBitmap(ground, new Rect(0, 0, ground.getWidth(), ground.getHeight()), groundRect, null);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's measure specs; the size is always viewRect's, rounded.
        setMeasuredDimension(Math.round(viewRect.width()), Math.round(viewRect.height()));
    }
}
