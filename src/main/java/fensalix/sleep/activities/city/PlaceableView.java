/*
 * Shows one placeable's image, received as a Fresco reference through a callback from
 * CityResources.loadFrescoImage and held until replaced or detached. Until an image arrives the
 * view measures 0 by 0. After that, its width scales with the footprint and the values from
 * retuneSize, and its height follows the image's aspect. Only buildings react to touch: they
 * enlarge while pressed and open a BuildingInfoDialog on a tap.
 */
package fensalix.sleep.activities.city;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;

import rx.functions.Action1;

import fensalix.sleep.activities.buildingindex.BuildingInfoDialog;
import fensalix.sleep.models.Building;
import fensalix.sleep.models.Placeable;
import fensalix.sleep.tools.YFMath;

public class PlaceableView extends View {
    private static final String TAG = PlaceableView.class.getSimpleName();

    private Placeable placeable;
    private Bitmap bitmap;
    private Rect srcRect;
    private RectF tgtRect;
    private int pWidth;
    private int pHeight;

    private boolean isTouchDown = false;

    private CloseableReference<CloseableImage> imageReference;

    private Paint pvPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private Point touchDownPoint = new Point();

    private PlaceableView(Context context) {
        super(context);
    }

    public PlaceableView(Context context, Placeable place) {
        this(context);
        placeable = place;
        loadBitmap();
    }

    private void loadBitmap() {
        CityResources.loadFrescoImage(placeable, new Action1<CloseableReference<CloseableImage>>() {
            @Override
            public void call(CloseableReference<CloseableImage> reference) {
                // The previous reference is closed before the new one is kept, so each callback
                // leaves a single open reference in the field; the bitmap comes from that
                // reference.
                CloseableReference.closeSafely(imageReference);
                imageReference = reference;
                bitmap = ((CloseableBitmap) reference.get()).getUnderlyingBitmap();
                pWidth = bitmap.getWidth();
                pHeight = bitmap.getHeight();
                srcRect = new Rect(0, 0, pWidth, pHeight);
                tgtRect = new RectF(0, 0, pWidth, pHeight);
                // The natural bitmap size is only a first value; the requested layout re-measures
                // with the footprint-based size.
                requestLayout();
                invalidate();
            }
        });
    }

    public void setPvPaintMask(boolean isHL) {
        // The filter colour is the source and the bitmap the destination: DST leaves the image
        // unchanged, while MULTIPLY darkens it with grey.
        pvPaint.setColorFilter(new PorterDuffColorFilter(Color.GRAY, isHL ? PorterDuff.Mode.DST : PorterDuff.Mode.MULTIPLY));
        invalidate();
    }

    private int gWidth;
    private int edgeLen;

    public void retuneSize(int gWidth, int edgeLen) {
        this.gWidth = gWidth;
        this.edgeLen = edgeLen;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no usable bitmap, a draw pass starts a load instead of drawing, so a recycled image
        // is fetched again.
        if (bitmap == null || bitmap.isRecycled())
            loadBitmap();
        else
            canvas.drawBitmap(bitmap, srcRect, tgtRect, pvPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (bitmap != null) {
            // The arithmetic is in ints: a 1-by-2 footprint with gWidth 490 and edgeLen 3 gives 3
            // * 490 / 6 = 245 px wide, and 490 tall for a bitmap twice as tall as wide.
            float w = (placeable.getWidth() + placeable.getHeight()) * gWidth / (edgeLen * 2);
            float h = w * bitmap.getHeight() / bitmap.getWidth();
            tgtRect.set(0, 0, w, h);
            pWidth = (int) w;
            pHeight = (int) h;
        }
        setMeasuredDimension(pWidth, pHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (placeable instanceof Building) {
            Rect rect = new Rect();
            getLocalVisibleRect(rect);
            int x = Math.round(event.getX());
            int y = Math.round(event.getY());

            // Returning true for a press inside the visible area makes this view receive the rest
            // of the gesture.
            if (event.getAction() == MotionEvent.ACTION_DOWN && rect.contains(x, y)) {
                isTouchDown = true;
                touchDownPoint.set((int) event.getRawX(), (int) event.getRawY());
                setScaleX(1.05f);
                setScaleY(1.05f);
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isTouchDown) {
                    // The dialog opens only after a press on this view, for a release inside the
                    // visible area less than 10 raw pixels from where the press began.
                    if (rect.contains(x, y) && YFMath.distance(event.getRawX(), event.getRawY(), touchDownPoint.x, touchDownPoint.y) < 10) {
                        BuildingInfoDialog dialog = new BuildingInfoDialog(getContext(), (Building) placeable, new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {

                            }
                        });
                        dialog.show();
                    }
                }
                setScaleX(1f);
                setScaleY(1f);

                isTouchDown = false;
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                setScaleX(1f);
                setScaleY(1f);
                isTouchDown = false;
            }
        }
        return super.onTouchEvent(event);
    }

    public Placeable getPlaceable() {
        return placeable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearImageReference();
    }

    private void clearImageReference() {
        // The field is nulled before closing, so a later loadBitmap callback finds nothing left to
        // close.
        CloseableReference<CloseableImage> ref = imageReference;
        imageReference = null;
        CloseableReference.closeSafely(ref);
    }
}
