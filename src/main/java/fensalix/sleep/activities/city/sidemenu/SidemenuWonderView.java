/*
 * Draws one wonder as an isometric miniature: intersections and roads around its diamond
 * footprint, stacked depth strips along the two lower edges, a ground plate stretched over the
 * footprint, and the wonder image on top. The constructors derive default sizes from the wonder's
 * footprint pattern and load every bitmap through loadBitmaps. fitToSize then rescales all sizes
 * and bounds to a box, and onDraw and onMeasure read those shared fields. The wonder image can
 * arrive later through a callback, which re-runs fitToSize with the remembered box and requests a
 * new layout. onDraw reloads everything when it finds a recycled bitmap.
 */
package fensalix.sleep.activities.city.sidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import fensalix.sleep.R;
import fensalix.sleep.activities.city.Editable;
import fensalix.sleep.activities.city.resources.BitmapLoadAction;
import fensalix.sleep.activities.city.resources.BitmapType;
import fensalix.sleep.activities.city.CityResources;
import fensalix.sleep.constants.Pattern;
import fensalix.sleep.models.town.wonder.WonderType;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.coredata.CoreDataManager;

/**
 * 用于城镇中侧边栏显示奇迹实现的类
 */

public class SidemenuWonderView extends View implements Editable {
    /**
     * Multiplier on the 101 by 57.735 base cell for the default sizes; onDraw also draws
     * extraTiles + 1 depth strips per cell side, and fitToSize divides by extraTiles * 2 to size a
     * strip.
     */
    private int             extraTiles  = 3;
    private WonderType wonderType;
    /**
     * Footprint built from the wonder type's pattern X and Y; getWidth drives the loops along the
     * left edges, getHeight those along the right edges.
     */
    private Pattern         pattern;

    private Bitmap wonderBitmap;
    private Bitmap          groundBitmap;
    private Bitmap          roadBitmap;
    private Bitmap          intersectionBitmap;
    private Bitmap          leftDepthBitmap;
    private Bitmap          rightDepthBitmap;

    /**
     * Working sizes in pixels; the constructors set base-unit defaults and fitToSize overwrites
     * them with fitted values.
     */
    private float           wonderWidth;
    private float           wonderHeight;
    private float           tileWidth;
    private float           tileHeight;
    private float           gridWidth;
    private float           gridHeight;
    private float           roadWidth;
    private float           roadHeight;
    private float           intersectionWidth;
    private float           intersectionHeight;
    private float           halfStepX;
    private float           halfStepY;
    private float           depthWidth;
    private float           depthHeight;
    /**
     * Vertical shift that fitToSize applies so the top of the wonder image lands at y = 0.
     */
    private float           topOffset;

    /**
     * Source rectangles; each covers its whole bitmap once loaded.
     */
    private Rect            wonderSrcRect;
    private Rect            groundRect;
    private Rect            roadRect;
    private Rect            intersectionRect;
    private Rect            leftDepthRect;
    private Rect            rightDepthRect;

    /**
     * Destination rectangles; onDraw re-sets the road, intersection and depth ones for every
     * piece, so they work as scratch space.
     */
    private RectF           wonderBounds;
    private RectF           gridBounds;
    private RectF           roadBounds;
    private RectF           intersectionBounds;
    private RectF           leftDepthBounds;
    private RectF           rightDepthBounds;

    private boolean         holidayTheme;

    /**
     * Filtering and dithering smooth the bitmaps, which are always drawn scaled into float
     * rectangles.
     */
    private Paint           paint       = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * True draws roads, intersections and depth strips with a road margin; false draws only depth
     * strips flush with the ground.
     */
    private boolean         fullRender  = true;
    /**
     * Both start false; when set, the last strip of the last cell on that side is replaced by one
     * edge piece.
     */
    private boolean         drawLeftEdge = false;
    private boolean         drawRightEdge = false;

    /**
     * A phase of zero or less uses the bundled drawable; higher phases load through CityResources.
     */
    private int             phase;
    /**
     * Count of outstanding image loads; reaching zero posts a relayout and redraw.
     */
    private AtomicInteger   pendingLoads = new AtomicInteger(0);
    private Set<Bitmap>     loadedBitmaps = new HashSet<>();

    private Point           anchorPoint = new Point();

    /**
     * Remembers that fitToSize ran and with which box, so the late wonder image can be refitted
     * with its real aspect ratio.
     */
    private boolean         fitted      = false;
    private int             fitMaxWidth;
    private int             fitMaxHeight;


    /**
     * Defaults for a one-cell footprint: with extraTiles 3, wonderWidth = 303 + 50.5 = 353.5 and
     * halfStepX = 50 / 2 = 25.
     */
    private SidemenuWonderView(Context context) {
        super(context);

        wonderWidth = extraTiles * 101.0f + 50.5f;
        wonderHeight = extraTiles * 57.735f + 28.8675f;
        tileWidth = (float) (extraTiles * 101);
        tileHeight = extraTiles * 57.735f;
        gridWidth = (float) (extraTiles * 101);
        gridHeight = extraTiles * 57.735f;

        roadWidth = (float) 175.556;
        roadHeight = (float) 101.111;
        intersectionWidth = 50;
        intersectionHeight = (float) 28.89;
        halfStepX = intersectionWidth / 2;
        halfStepY = intersectionHeight / 2;
        depthWidth = (float) 37.33;
        depthHeight = (float) 51.19;
    }

    public SidemenuWonderView(Context context, WonderType wonderType, int phase, boolean fullRender, int maxWidth, int maxHeight) {
        this(context);
        this.wonderType = wonderType;
        pattern = Pattern.fromSize(wonderType.getPatternX(),
                wonderType.getPatternY());
        this.phase = phase;
        this.fullRender = fullRender;

        // Each extra pattern cell adds half a base cell of spacing; for pattern 2 by 1,
        // wonderWidth = 3 * 101 * 2 + 50.5 = 656.5 and wonderHeight = 173.205. The rectangles add
        // a 2 pixel margin.
        wonderWidth = extraTiles * 101.0f * wonderType.getPatternX() + (wonderType.getPatternX() - 1) * 101.0f / 2;
        wonderHeight = extraTiles * 57.735f * wonderType.getPatternY() + (wonderType.getPatternY() - 1) * 57.735f / 2;
        wonderSrcRect = new Rect(0, 0, (int) wonderWidth + 2, (int) wonderHeight + 2);
        wonderBounds = new RectF(0, 0, wonderWidth + 2, wonderHeight + 2);
        gridWidth = extraTiles * 101.0f * wonderType.getPatternX() + (wonderType.getPatternX() - 1) * 101.0f / 2;
        gridHeight = extraTiles * 57.735f * wonderType.getPatternY() + (wonderType.getPatternY() - 1) * 57.735f / 2;
        gridBounds = new RectF(0, 0, gridWidth + 2, gridHeight + 2);
        roadBounds = new RectF(0, 0, roadWidth, roadHeight);
        intersectionBounds = new RectF(0, 0, intersectionWidth, intersectionHeight);
        leftDepthBounds = new RectF(0, 0, depthWidth, depthHeight);
        rightDepthBounds = new RectF(0, 0, depthWidth, depthHeight);

        holidayTheme = CoreDataManager.getSfDataManager().getHolidayTheme();
        // Must run last, because loadBitmaps reads wonderType, phase and pattern set above.
        loadBitmaps();
    }

    /**
     * Loads the wonder image (synchronously or asynchronously) and then the five terrain bitmaps
     * synchronously; onDraw calls it again whenever one of them was recycled.
     */
    private void loadBitmaps() {
        pendingLoads.set(1);     //设置加载的张数

        // With no base image URL nothing decrements the counter, and wonderBitmap stays null, so
        // onDraw skips the wonder image.
        if (wonderType.getBaseImageUrl() != null) {
            // This branch runs synchronously inside the constructor, before fitToSize could have
            // been called, so it only posts a relayout and does no refit.
            if (phase <= 0) {
                wonderBitmap = BitmapLoader.getImage(getContext(), R.drawable.wonder_phase_0, 1);
                wonderSrcRect = new Rect(0, 0, wonderBitmap.getWidth(), wonderBitmap.getHeight());
                if (pendingLoads.decrementAndGet() <= 0) {
                    // post moves requestLayout and invalidate onto the view's UI thread queue.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            requestLayout();
                            invalidate();
                        }
                    });
                }
            } else {
                CityResources.loadWonderBitmap(wonderType, phase, new BitmapLoadAction() {
                    @Override
                    public void onLoaded(int index, Bitmap bitmap) {
                        wonderBitmap = bitmap;
                        wonderSrcRect = new Rect(0, 0, wonderBitmap.getWidth(), wonderBitmap.getHeight());
                        if (pendingLoads.decrementAndGet() <= 0) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // fitToSize derives wonderHeight from wonderSrcRect's aspect
                                    // ratio, which until now was the constructor's estimate, so
                                    // the fit is redone with the real bitmap size.
                                    if (fitted) {
                                        fitToSize(fitMaxWidth, fitMaxHeight);
                                    }
                                    requestLayout();
                                    invalidate();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(int index, String url) {
                        // On failure only a log line is written; the counter stays above zero and
                        // no relayout follows.
                        Log.e("===", "load wonderBitmap : " + url);
                    }
                });
            }
        }

        // Each terrain bitmap is fetched with the current date, and its source rectangle covers
        // the whole bitmap.
        groundBitmap = CityResources.getBitmap(getContext(), BitmapType.groundFor(pattern), new Date());
        groundRect = new Rect(0, 0, groundBitmap.getWidth(), groundBitmap.getHeight());
        roadBitmap = CityResources.getBitmap(getContext(), BitmapType.road, new Date());
        roadRect = new Rect(0, 0, roadBitmap.getWidth(), roadBitmap.getHeight());
        intersectionBitmap = CityResources.getBitmap(getContext(), BitmapType.intersection, new Date());
        intersectionRect = new Rect(0, 0, intersectionBitmap.getWidth(), intersectionBitmap.getHeight());
        leftDepthBitmap = CityResources.getBitmap(getContext(), BitmapType.leftGroundDepth, new Date());
        leftDepthRect = new Rect(0, 0, leftDepthBitmap.getWidth(), leftDepthBitmap.getHeight());
        rightDepthBitmap = CityResources.getBitmap(getContext(), BitmapType.rightGroundDepth, new Date());
        rightDepthRect = new Rect(0, 0, rightDepthBitmap.getWidth(), rightDepthBitmap.getHeight());
    }

    /**
     * Returns the fitted width of the footprint, without the intersection margins. The tile is
     * 0.66 of the limiting side. Example: box 200 by 300 with a default 1 by 1 grid of about 305
     * by 175.2 gives ratios of about 0.656 and 1.712, so width limits. Then tileWidth = 132,
     * tileHeight is about 75.46, and gridWidth = 132 * 2 / 2 + 0 = 132.
     */
    public float fitToSize(int maxWidth, int maxHeight) {
        fitted = true;
        fitMaxWidth = maxWidth;
        fitMaxHeight = maxHeight;
        float ratioToWidth = (float) maxWidth / gridBounds.width();
        float ratioToHeight = (float) maxHeight / gridBounds.height();

        float rationInScaling = 0.66f;
        // The two branches differ only in which side drives tileWidth and tileHeight; the 101 :
        // 57.735 ratio is kept either way.
        if (ratioToWidth <= ratioToHeight) {
            tileWidth = maxWidth * rationInScaling;
            tileHeight = (tileWidth * 57.735f) / 101.0f;
            wonderWidth = gridWidth =
                    tileWidth * (pattern.getWidth() + pattern.getHeight()) / 2 + tileWidth * (pattern.getWidth() + pattern.getHeight() - 2) / 12;
            gridHeight = (gridWidth * 57.735f) / 101.0f;
            // The wonder keeps its source aspect ratio at the grid's width and is bottom-aligned
            // to the grid, so its top goes negative when it is taller than the grid.
            wonderHeight = gridWidth * wonderSrcRect.height() / wonderSrcRect.width();
            wonderBounds.set(0, gridHeight - wonderHeight, wonderWidth, gridHeight);
            gridBounds.set(0, 0, gridWidth, gridHeight);
        } else {
            tileHeight = maxHeight * rationInScaling;
            tileWidth = (tileHeight * 101.0f) / 57.735f;
            wonderWidth = gridWidth =
                    tileWidth * (pattern.getWidth() + pattern.getHeight()) / 2 + tileWidth * (pattern.getWidth() + pattern.getHeight() - 2) / 12;
            gridHeight = (gridWidth * 57.735f) / 101.0f;
            wonderHeight = gridWidth * wonderSrcRect.height() / wonderSrcRect.width();
            wonderBounds.set(0, gridHeight - wonderHeight, wonderWidth, gridHeight);
            gridBounds.set(0, 0, gridWidth, gridHeight);
        }

        // The division splits half a tile edge into extraTiles strips. With tileWidth 132, a strip
        // is 133 / 6 ≈ 22.17 wide and about 30.40 tall.
        float defaultDepthWidth = (tileWidth + 1) / (extraTiles * 2);
        float defaultDepthHeight = (defaultDepthWidth * 51.19f) / 37.33f;
        //边缘区域比深度图块大 1 像素
        leftDepthBounds.set(0, 0, defaultDepthWidth + 1, defaultDepthHeight + 1);
        rightDepthBounds.set(0, 0, defaultDepthWidth + 1, defaultDepthHeight + 1);
        depthWidth = defaultDepthWidth;
        depthHeight = defaultDepthHeight;

        // Road and intersection pieces keep their base-unit ratios to the 101 wide tile, scaled
        // down by 3. At tileWidth 132 a road is about 76.48 by 44.05 and an intersection is about
        // 21.78 by 12.59.
        float defaultRoadWidth = (tileWidth * 175.556f / 101) / 3;
        float defaultRoadHeight = (defaultRoadWidth * 101.111f) / 175.556f;
        roadBounds.set(0, 0, defaultRoadWidth, defaultRoadHeight);
        roadWidth = defaultRoadWidth;
        roadHeight = defaultRoadHeight;

        float defaultIntersectionWidth = (tileWidth * 50 / 101) / 3;
        float defaultIntersectionHeight = (defaultIntersectionWidth * 28.89f) / 50;
        intersectionBounds.set(0, 0, defaultIntersectionWidth, defaultIntersectionHeight);
        intersectionWidth = defaultIntersectionWidth;
        intersectionHeight = defaultIntersectionHeight;

        halfStepX = defaultIntersectionWidth / 2;
        halfStepY = defaultIntersectionHeight / 2;

        // Shifting by one full intersection leaves room for pieces drawn outside the grid. The top
        // intersection starts at gridBounds.top - intersectionHeight, which then lands exactly at
        // y = 0.
        gridBounds.offset(halfStepX * 2, halfStepY * 2);

        wonderBounds.offset(halfStepX * 2, halfStepY * 2);

        // If the wonder is 150 tall over a grid of 75.46, its top is 75.46 - 150 + 12.59 = -61.95,
        // so everything moves down by 61.95. A wonder shorter than the grid moves everything up
        // instead.
        topOffset = -wonderBounds.top;
        wonderBounds.offset(0, topOffset);

        gridBounds.offset(0, topOffset);
        roadBounds.offset(0, topOffset);
        intersectionBounds.offset(0, topOffset);
        leftDepthBounds.offset(0, topOffset);
        rightDepthBounds.offset(0, topOffset);

        requestLayout();
        invalidate();
        return wonderWidth;
    }

    /**
     * Paint order matters: roads, intersections and depth strips come first, then the ground
     * covers their inner parts, then the wonder covers the ground. A recycled bitmap triggers a
     * full reload, and that layer is skipped for this frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (roadBitmap != null && intersectionBitmap != null ) {
            if (roadBitmap.isRecycled() || intersectionBitmap.isRecycled()) {
                loadBitmaps();
            } else {
                // x of the footprint's top vertex and bottom vertex. For a 1 by 1 pattern both are
                // gridBounds.left + tileWidth / 2.
                float gridX = gridBounds.left + tileWidth * pattern.getHeight() / 2 + (pattern.getHeight() - 1) * halfStepX;
                float gridDepthX = gridBounds.left + tileWidth * pattern.getWidth() / 2 + (pattern.getWidth() - 1) * halfStepX;

                if (fullRender) {

                    // i == 0 places pieces along the upper-left edge and j == 0 along the
                    // upper-right edge. The last row or column places them along the lower edges.
                    // A 1 by 1 pattern gets five in all: left, right and bottom corner pieces plus
                    // two at the top vertex.
                    for (int i = 0; i < pattern.getWidth(); ++i) {
                        for (int j = 0; j < pattern.getHeight(); ++j) {
                            if (i == 0) {
                                //draw intersection
                                float intersectionLeft = gridX - (tileWidth * (j + 1)) / 2 - halfStepX * j - intersectionWidth;
                                float intersectionTop = gridBounds.top + (tileHeight * (j + 1)) / 2 + halfStepY * j;
                                intersectionBounds.set(
                                        intersectionLeft,
                                        intersectionTop - intersectionHeight / 2,
                                        intersectionLeft + intersectionWidth,
                                        intersectionTop - intersectionHeight / 2 + intersectionHeight);
                                canvas.drawBitmap(intersectionBitmap, intersectionRect, intersectionBounds, paint);
                            }

                            if (i == 0 && j == 0) {
                                //draw mid intersection
                                float intersectionLeft = gridX - intersectionWidth / 2;
                                float intersectionTop = gridBounds.top - intersectionHeight;
                                intersectionBounds.set(
                                        intersectionLeft,
                                        intersectionTop,
                                        intersectionLeft + intersectionWidth,
                                        intersectionTop + intersectionHeight);
                                canvas.drawBitmap(intersectionBitmap, intersectionRect, intersectionBounds, paint);
                            }

                            if (j == 0) {
                                //draw intersection
                                float intersectionLeft = gridX + (tileWidth * (i + 1)) / 2 + halfStepX * i;
                                float intersectionTop = gridBounds.top + (tileHeight * (i + 1)) / 2 + halfStepY * i;
                                intersectionBounds.set(
                                        intersectionLeft,
                                        intersectionTop - intersectionHeight / 2,
                                        intersectionLeft + intersectionWidth,
                                        intersectionTop - intersectionHeight / 2 + intersectionHeight);
                                canvas.drawBitmap(intersectionBitmap, intersectionRect, intersectionBounds, paint);
                            }

                            if (i == pattern.getWidth() - 1 || j == pattern.getHeight() - 1) {
                                //draw intersection
                                float intersectionLeft = gridX + (tileWidth * (i - j)) / 2 + halfStepX * (i - j) - intersectionWidth / 2;
                                float intersectionTop = gridBounds.top + (tileHeight * (i + 2 + j)) / 2 + halfStepY * (i + j);
                                intersectionBounds.set(
                                        intersectionLeft,
                                        intersectionTop,
                                        intersectionLeft + intersectionWidth,
                                        intersectionTop + intersectionHeight);
                                canvas.drawBitmap(intersectionBitmap, intersectionRect, intersectionBounds, paint);
                            }
                        }
                    }

                    // Roads on the upper-left edge (i == 0) and the lower-right edge (last i), one
                    // per cell along the pattern height.
                    for (int i = 0; i < pattern.getWidth(); ++i) {
                        for (int j = 0; j < pattern.getHeight(); ++j) {
                            if (i == 0) {
                                //draw left road
                                float roadLeft = gridX - (tileWidth * (j + 1)) / 2 - halfStepX * (j + 1) ;
                                float roadTop = gridBounds.top + (tileHeight * j) / 2 - halfStepY * (1 - j);
                                roadBounds.set(roadLeft, roadTop, roadLeft + roadWidth, roadTop + roadHeight);
                                canvas.drawBitmap(roadBitmap, roadRect, roadBounds, paint);
                            }

                            if (i == pattern.getWidth() - 1) {
                                //draw right road
                                float roadLeft = gridX + (tileWidth * (i - j + 1)) / 2 + halfStepX * (i - j + 1) - roadWidth;
                                float roadTop = gridBounds.top + (tileHeight * (i + j + 1)) / 2 + halfStepY * (i + j);
                                roadBounds.set(roadLeft, roadTop, roadLeft + roadWidth, roadTop + roadHeight);
                                canvas.drawBitmap(roadBitmap, roadRect, roadBounds, paint);
                            }
                        }
                    }

                    // Mirroring about the top vertex lets the same road bitmap and formulas, with
                    // i and j swapped, draw the other two edges; save and restore keep the flip
                    // off later draws.
                    canvas.save();
                    canvas.scale(-1, 1, gridX, gridBounds.centerY());
                    for (int i = 0; i < pattern.getWidth(); ++i) {
                        for (int j = 0; j < pattern.getHeight(); ++j) {
                            if (j == 0) {
                                //draw left road
                                float roadLeft = gridX - (tileWidth * (i + 1)) / 2 - halfStepX * (i + 1) ;
                                float roadTop = gridBounds.top + (tileHeight * i) / 2 - halfStepY * (1 - i);
                                roadBounds.set(roadLeft, roadTop, roadLeft + roadWidth, roadTop + roadHeight);
                                canvas.drawBitmap(roadBitmap, roadRect, roadBounds, paint);
                            }

                            if (j == pattern.getHeight() - 1) {
                                //draw right road
                                float roadLeft = gridX + (tileWidth * (j - i + 1)) / 2 + halfStepX * (j - i + 1) - roadWidth;
                                float roadTop = gridBounds.top + (tileHeight * (j + i + 1)) / 2 + halfStepY * (j + i);
                                roadBounds.set(roadLeft, roadTop, roadLeft + roadWidth, roadTop + roadHeight);
                                canvas.drawBitmap(roadBitmap, roadRect, roadBounds, paint);
                            }
                        }
                    }
                    canvas.restore();

                    // Each cell on the lower-left side gets extraTiles + 1 strips, each moving
                    // left by depthWidth - 1 (a 1 pixel overlap) and up by tileHeight / 6. The
                    // edge rises tileHeight / 2 across tileWidth / 2, split into 3 strips.
                    for (int i = 0; i < pattern.getWidth(); ++i) {
                        for (int j = 0; j < extraTiles + 1; ++j) {
                            if (!drawLeftEdge || i < pattern.getWidth() - 1 || j < extraTiles) {
                                float leftDepthLeft = gridDepthX - (tileWidth / 2 + halfStepX) * i - (j + 1) * (depthWidth - 1);
                                float leftDepthTop = gridBounds.bottom - i * (tileHeight / 2 + halfStepY) + intersectionHeight - (j + 1) * tileHeight / 6;
                                leftDepthBounds.set(
                                        leftDepthLeft,
                                        leftDepthTop,
                                        leftDepthLeft + depthWidth,
                                        leftDepthTop + depthHeight);
                                canvas.drawBitmap(leftDepthBitmap, leftDepthRect, leftDepthBounds, paint);
                            }
                        }
                    }

                    // The lower-right side repeats this toward the right; the step width and rise
                    // per strip are the same.
                    for (int j = 0; j < pattern.getHeight(); ++j) {
                        for (int i = 0; i < extraTiles + 1; ++i) {
                            if (!drawRightEdge || j < pattern.getHeight() - 1 || i < extraTiles) {
                                float rightDepthLeft = gridDepthX + j * (tileWidth / 2 + halfStepX) + i * (depthWidth - 1);
                                float rightDepthTop = gridBounds.bottom - j * (tileHeight / 2 + halfStepY) + intersectionHeight - (i + 1) * tileHeight / 6;
                                rightDepthBounds.set(
                                        rightDepthLeft,
                                        rightDepthTop,
                                        rightDepthLeft + depthWidth,
                                        rightDepthTop + depthHeight);
                                canvas.drawBitmap(rightDepthBitmap, rightDepthRect, rightDepthBounds, paint);
                            }
                        }
                    }

                    // Single edge piece at the left end, drawn in place of the strip skipped
                    // above.
                    if (drawLeftEdge) {
                        float leftDepthLeft = gridBounds.left  - halfStepX;
                        float leftDepthTop = gridBounds.bottom - pattern.getWidth() * tileHeight / 2 - (pattern.getWidth() - 2) * halfStepY;
                        leftDepthBounds.set(
                                leftDepthLeft,
                                leftDepthTop,
                                leftDepthLeft + depthWidth,
                                leftDepthTop + depthHeight);
                        canvas.drawBitmap(leftDepthBitmap, leftDepthRect, leftDepthBounds, paint);
                    }

                    // Anchored by its right edge, so it ends half a step past the grid's right
                    // side.
                    if (drawRightEdge) {
                        float rightDepthLeft = gridBounds.right + halfStepX - depthWidth; // RightToLeft
                        float rightDepthTop = gridBounds.bottom  - pattern.getHeight() * tileHeight / 2 + (pattern.getHeight() - 2) * halfStepY;
                        rightDepthBounds.set(rightDepthLeft,
                                rightDepthTop,
                                rightDepthLeft + depthWidth,
                                rightDepthTop + depthHeight);
                        canvas.drawBitmap(rightDepthBitmap, rightDepthRect, rightDepthBounds, paint);
                    }
                }
                else {
                    // Without roads the strips sit flush on gridBounds.bottom. Every cell except
                    // the last on a multi-cell side gets one extra strip to bridge the spacing:
                    // for width 2 that is 4 then 3 strips, and width 1 gets 3.
                    for (int i = 0; i < pattern.getWidth(); ++i) {
                        int leftMaxI = extraTiles + (pattern.getWidth() > 1 && i < pattern.getWidth() - 1 ? 1 : 0);
                        for (int j = 0; j < leftMaxI; ++j) {
                            float leftDepthLeft = gridDepthX - (tileWidth / 2 + halfStepX) * i - (j + 1) * (depthWidth - 1);
                            float leftDepthTop = gridBounds.bottom - i * (tileHeight / 2 + halfStepY) - (j + 1) * tileHeight / 6;
                            leftDepthBounds.set(
                                    leftDepthLeft,
                                    leftDepthTop,
                                    leftDepthLeft + depthWidth,
                                    leftDepthTop + depthHeight);
                            canvas.drawBitmap(leftDepthBitmap, leftDepthRect, leftDepthBounds, paint);
                        }
                    }

                    for (int j = 0; j < pattern.getHeight(); ++j) {
                        int rightMaxI = extraTiles + (pattern.getHeight() > 1 && j < pattern.getHeight() - 1 ? 1 : 0);
                        for (int i = 0; i < rightMaxI; ++i) {
                            float rightDepthLeft = gridDepthX + j * (tileWidth / 2 + halfStepX) + i * (depthWidth - 1);
                            float rightDepthTop = gridBounds.bottom - j * (tileHeight / 2 + halfStepY) - (i + 1) * tileHeight / 6;
                            rightDepthBounds.set(
                                    rightDepthLeft,
                                    rightDepthTop,
                                    rightDepthLeft + depthWidth,
                                    rightDepthTop + depthHeight);
                            canvas.drawBitmap(rightDepthBitmap, rightDepthRect, rightDepthBounds, paint);
                        }
                    }
                }
            }
        }

        // The ground is stretched into gridBounds and so follows every fit.
        if (groundBitmap != null) {
            if (groundBitmap.isRecycled()) {
                loadBitmaps();
            } else {
                canvas.drawBitmap(groundBitmap, groundRect, gridBounds, paint);
            }
        }

        if (wonderBitmap != null) {
            if (wonderBitmap.isRecycled()) {
                loadBitmaps();
            } else {
                canvas.drawBitmap(wonderBitmap, wonderSrcRect, wonderBounds, paint);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * The parent's measure specs are overridden. Width adds one intersection on each side to the
     * grid: 132 + 4 * 10.89 gives 175. Height is the wonder plus the depth overhang below the grid
     * and half an intersection: 150 + (30.40 - 12.58) + 12.59 gives 180.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int realWidth = (int) (gridWidth + 4 * halfStepX);
        int realHeight = (int) (wonderHeight + (depthHeight - tileHeight / 6) + 2 * halfStepY);
        setMeasuredDimension(realWidth, realHeight);
    }
}
