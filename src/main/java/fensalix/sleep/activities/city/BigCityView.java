/*
 * Lets the user pan and pinch-zoom a single CityView child inside this container. Every touch
 * first goes through onTouchEvent. A one-finger drag moves the shared offset, and once a second
 * finger is down, moves are handed to a ScaleGestureDetector. onLayout then places the child
 * centred plus that offset. When the finger lifts, an offset lying outside an oval sized from the
 * parent/child size difference is animated back onto the oval's edge. setupBlocks sets the zoom
 * limits and the child's starting scale from the number of blocks.
 */
package fensalix.sleep.activities.city;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import java.util.List;

import fensalix.sleep.models.town.block.Block;
import fensalix.sleep.tools.YFMath;

public class BigCityView extends ViewGroup {
    private static final String TAG = "BigCityView";

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /*
    * Used to deal with scaling.
    * */


    private ScaleGestureDetector scaleDetector;
    /**
     * Set when a second finger lands, so ScaleListener ignores the first scale event of each
     * pinch.
     */
    private boolean isFirstZoom;
    private CityView cityView;
    private PointF lastPoint;
    private PointF startPoint;
    private PointF movePoint;
    /**
     * offset is the child's shift from the centred position; onLayout reads it, and drags, zooming
     * and the snap-back animation change it. prevPoint is the last pointer position of the current
     * drag.
     */
    private PointF prevPoint = new PointF(), offset = new PointF();
    /**
     * radiusX and radiusY start at 40 and 20, but every ovalValue call recomputes them from the
     * measured sizes.
     */
    private float mScaleFactor = 1.0f, minScale = 0.5f, maxScale = 1.5f, radiusX = 40f, radiusY = 20f;
    private int mode = NONE;
    private boolean isClickable = true;


    public BigCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The child receives the same attributes as this container.
        cityView = new CityView(context, attrs);
        addView(cityView);
        lastPoint = new PointF(0f, 0f);
        startPoint = new PointF();
        movePoint = new PointF();
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // ViewGroups skip drawing themselves by default; this turns it back on.
        setWillNotDraw(false);

        SpringSystem springSystem = SpringSystem.create();
        Spring spring = springSystem.createSpring();
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(3.0d, 3.0d));
        spring.setEndValue(1.15);
    }


    public void setupClickable(boolean isClickable){
        this.isClickable = isClickable;
    }

    public void setupBlocks(List<Block> blocks){
        // Bigger cities get a smaller minimum scale. 16 blocks give (int)sqrt of 4, so 1/(0.7*4) ≈
        // 0.357. 1 block gives 1/0.7 ≈ 1.43, clamped to 1.0. An empty list gives 1/0f, which is
        // infinity, also clamped to 1.0. The city then starts at minScale.
        minScale = (float)1/(0.7f*(int)Math.sqrt(blocks.size()));
        if(minScale>1.0f) minScale = 1.0f;
        mScaleFactor = minScale;
        // The maximum scale follows the x of YFMath.screenSize(): an x of 1080 gives 0.35*1080/300
        // = 1.26.
        maxScale = 0.35f* YFMath.screenSize().x/300;
        cityView.setupBlocks(blocks);
        cityView.updateScale(mScaleFactor);

    }

    //BigCityView is containing CityView
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b){
        // Centres the child and adds the offset: a 1000-wide parent, a 600-wide child and an
        // offset.x of 50 give a left edge of 500-300+50 = 250.
        int cl = Math.round(getMeasuredWidth()/2f - cityView.getMeasuredWidth()/2f + offset.x);
        int ct = Math.round(getMeasuredHeight()/2f - cityView.getMeasuredHeight()/2f + offset.y);
        cityView.layout(cl, ct, cityView.getMeasuredWidth() + cl, cityView.getMeasuredHeight() + ct);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that onLayout can read the CityView's measured size.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isHandle = false;
        // When not clickable, the event reaches neither the pan/zoom logic nor the child, and
        // false is returned. Otherwise pan/zoom tracking runs before the child sees the event.
        if(isClickable) {
            onTouchEvent(ev);
            isHandle = super.dispatchTouchEvent(ev);
        }
        return isHandle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                prevPoint.set(event.getX(), event.getY());
                startPoint.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // Snaps back only when the offset lies outside the oval. ovalValue also refreshes
                // radiusX and radiusY, which the radius formula below reads, so it must run first.
                if(ovalValue(offset)>0) {
                    // atan only covers -90 to 90 degrees, so the sign factor below mirrors the
                    // point into the left half when offset.x is negative. With radiusY 20 (so
                    // radiusX 30) and offset (-60, 0): rad is 0, radius is 30 and the target is
                    // (-30, 0). When offset.x is 0, y/0 is infinite and atan gives ±90 degrees, so
                    // the target is (0, ±radiusY).
                    double rad = Math.atan(offset.y/offset.x);
                    double absCos = Math.abs(Math.cos(rad));
                    // Radius of the oval along this angle. Straight sideways gives radiusX, straight up
                    // or down gives radiusY.
                    double radius = radiusX*radiusY / Math.sqrt(radiusY*radiusY*absCos*absCos + radiusX*radiusX*Math.sin(rad)*Math.sin(rad));
                    float xLen = (float) (((offset.x<0)?-1:1) * radius * Math.cos(rad));
                    float yLen = (float) (((offset.x<0)?-1:1) * radius * Math.sin(rad));
                    ValueAnimator vax, vay;
                    vax = ValueAnimator.ofFloat(offset.x, xLen);
                    vay = ValueAnimator.ofFloat(offset.y, yLen);
                    // Each animator moves one coordinate over 500 ms and requests a layout on
                    // every frame; both start together, so x and y arrive at the same time.
                    vax.setDuration(500).setTarget(cityView);
                    vay.setDuration(500).setTarget(cityView);
                    vax.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            offset.set((float)animation.getAnimatedValue(), offset.y);
                            requestLayout();
                        }
                    });
                    vay.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            offset.set(offset.x, (float)animation.getAnimatedValue());
                            requestLayout();
                        }
                    });
                    vax.start();
                    vay.start();
                }
                // lastPoint accumulates the drag displacement of every finished gesture.
                lastPoint.set(lastPoint.x+movePoint.x, lastPoint.y+movePoint.y);
                movePoint.set(0, 0);
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: //the second finger down
                mode = ZOOM;
                isFirstZoom = true;
                break;
            // Dropping to NONE means the remaining finger does not pan until a fresh ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP: //the second finger up
                mode = NONE; //stop zoom
                break;
            case MotionEvent.ACTION_MOVE:
                if(mode == DRAG){
                    // Pans by the movement since the previous event; movePoint holds the movement
                    // since the finger went down.
                    offset.set(offset.x+(event.getX() - prevPoint.x), offset.y+(event.getY() - prevPoint.y));
                    prevPoint.set(event.getX(), event.getY());
                    movePoint.set(event.getX() - startPoint.x, event.getY() - startPoint.y);
                }else if(mode == ZOOM){
                    // Only moves made while two fingers are down reach the scale detector.
                    scaleDetector.onTouchEvent(event);

                }

                requestLayout();
                invalidate();
                break;
        }
        //false for down and up, true otherwise
        return event.getAction()!=MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP;
    }

    //positive when point(x, y) lies outside the oval that bounds the offset of CityView
    private float ovalValue(PointF point){
        // Each radius is half the size difference between parent and child. The horizontal radius
        // is then set to 1.5 times the vertical one, so the oval is always 3:2 wide.
        radiusX = Math.abs(getMeasuredWidth() - cityView.getMeasuredWidth())/2f;
        radiusY = Math.abs(getMeasuredHeight() - cityView.getMeasuredHeight())/2f;

        radiusX = radiusY*1.5f;

        // Returns a²b² times (x²/a² + y²/b² - 1). With radii 30 and 20, the point (30, 0) gives
        // 400*900 - 900*400 = 0, which is on the edge; (60, 0) gives a positive value.
        return radiusY*radiusY*point.x*point.x + radiusX*radiusX*point.y*point.y - radiusX*radiusX*radiusY*radiusY;
    }

    /**
     * Applies pinch scaling to the child, kept between minScale and maxScale.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector){
            if(isFirstZoom){
                isFirstZoom = false;
            }else {
                float preScale = mScaleFactor;
                mScaleFactor *= detector.getScaleFactor();
                // The running scale is multiplied by this step and then clamped; for example 0.9 *
                // 1.2 = 1.08, if that is within the limits.
                mScaleFactor = Math.max(minScale, Math.min(mScaleFactor, maxScale));
                float curScale = mScaleFactor;
                cityView.updateScale(mScaleFactor);


                // The offset is scaled in proportion to the zoom: going from 0.5 to 0.6 turns
                // (100, 40) into (120, 48).
                offset.set(offset.x*curScale/preScale, offset.y*curScale/preScale);
            }
            return true;
        }
    }
}
