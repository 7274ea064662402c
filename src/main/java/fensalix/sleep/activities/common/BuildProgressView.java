/*
 * Draws a horizontal progress track: one small circle per level joined by lines, with the last
 * slot a larger circle holding a gift bitmap. onMeasure derives the radii, margin and spacing from
 * the view size, and onDraw colors circles and lines by progress using the theme color delivered
 * through loadTheme. When setupAttributes receives progress at or past levels, a rebound spring
 * drives scale so the final circle and gift pulse. Attaching registers with ThemeManager and
 * replays setupAttributes; detaching unregisters and clears the spring state.
 */
package fensalix.sleep.activities.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

import rx.functions.Action1;

import fensalix.sleep.R;
import fensalix.sleep.tools.BitmapLoader;
import fensalix.sleep.tools.PaintHelper;
import fensalix.sleep.tools.theme.Theme;
import fensalix.sleep.tools.theme.ThemeManager;
import fensalix.sleep.tools.theme.Themed;

/**
 * Row of level balls joined by lines, ending in a gift that bounces once all levels are reached.
 */
public class BuildProgressView extends View implements Themed {
    private static final String TAG = "BuildProgressView";
    private int levels = 1;
    private int progress = 0;
    private Paint ballPaint, linePaint, textPaint, giftPaint;
    /**
     * Set only in onMeasure, so all of these are zero until the first measure pass.
     */
    private float bigRadius, smallRadius, lineWidth, margin, padding, length;
    private Bitmap gift;
    private Rect giftSrc;
    private Rect giftDst;

    private float scale = 1.0f;
    /**
     * Latches once the spring value first reaches 1; scaling and redraws happen only from then
     * until the spring rests.
     */
    private boolean isStart = false;
    /**
     * Stays 0 (transparent) until the theme action has run.
     */
    private int mainColor;

    private Spring spring;

    /**
     * called when theme changes to refresh the paint color
     */
    private Action1<Theme> loadThemeAction = new Action1<Theme>() {
        @Override
        public void call(Theme theme) {
            mainColor = theme.ballColor();
            invalidate();
        }
    };

    public BuildProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gift = BitmapLoader.getImage(context, R.drawable.gift, 1);
        giftSrc = new Rect(0, 0, gift.getWidth(), gift.getHeight());
        giftDst = new Rect();

        SpringSystem springSystem = SpringSystem.create();
        spring = springSystem.createSpring();
        // Low tension and low friction let the spring oscillate around its end value instead of
        // settling at once.
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(3, 3));
        spring.setCurrentValue(0);

        init();
        // Zero levels with zero progress takes the completed branch, so the spring starts at
        // construction; onDraw draws nothing while levels is 0.
        setupAttributes(0, 0);
    }

    public void setupAttributes(int lvs, int init_progress) {
        levels = lvs;
        progress = init_progress;

        // For example, 7 levels with progress 7 starts the bounce, while progress 5 only clears
        // listeners.
        if (progress >= levels) {
            // Clearing first keeps repeated calls, such as the one on each attach, from stacking
            // listeners.
            spring.removeAllListeners();
            spring.addListener(new SimpleSpringListener(){

                @Override
                public void onSpringUpdate(Spring spring) {
                    //get the current value
                    float value = (float) spring.getCurrentValue();

                    //updating the view
                    if (value >= 1f) {
                        isStart = true;
                    }

                    float delta = isStart ? (value - 1f) : 0f;

                    // After the latch, scale equals the spring value, so the final circle grows
                    // and shrinks as the spring swings around 1.
                    scale = 1f + (isStart ? delta : 0f);

                    if (isStart) {
                        invalidate();
                    }
                }

                @Override
                public void onSpringAtRest(Spring spring) {
                    super.onSpringAtRest(spring);
                    isStart = false;

                    // Resetting to 0 without moving the end value sends the spring back toward 1,
                    // so the bounce repeats while the listener stays attached.
                    spring.setCurrentValue(0, false);
                }

            });

            spring.setEndValue(1);
        } else {
            spring.removeAllListeners();
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * @param progress: the progress current value
     */
    public void setProgress(int progress) {
        // Only stores the value; it neither redraws nor starts or stops the spring.
        this.progress = progress;
    }

    private void init() {
        ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ballPaint.setStyle(Paint.Style.FILL);
        ballPaint.setColor(Color.GRAY);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // lineWidth is still 0 here; onMeasure sets the real stroke width.
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(Color.GRAY);
        giftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        giftPaint.setStyle(Paint.Style.FILL);
        giftPaint.setColor(Color.parseColor("#4A4A4A"));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.register(this);
        // Replays the current values so a spring listener removed on detach is restored.
        setupAttributes(levels, progress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the register call in onAttachedToWindow.
        ThemeManager.unregister(this);
        spring.removeAllListeners();
        spring.setCurrentValue(0);
        isStart = false;
        scale = 1f;
    }

    public Rect getGiftDst() {
        return giftDst;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < levels; i++) {
            ballPaint.setColor(i < progress? mainColor : Color.argb(76, 255, 255, 255));
            linePaint.setColor(i < progress - 1? mainColor : Color.argb(76, 255, 255, 255));

            // Labels the first unreached ball below the track, never the final gift slot.
            if(i == progress && i < levels-1){
                canvas.drawText("Day "+(i+1), margin + i * length, getMeasuredHeight()/2f + smallRadius + PaintHelper.getFontHeight(textPaint)+padding, textPaint);
            }

            if (i < this.levels - 1) {
                canvas.drawLine(margin + i * length + smallRadius,
                            getMeasuredHeight() / 2,
                            (i + 1) * length + margin - (i<this.levels-2? smallRadius:bigRadius),
                            getMeasuredHeight() / 2, linePaint);

                canvas.drawCircle(margin + i * length, getMeasuredHeight() / 2, smallRadius, ballPaint);
            } else {
                float r = bigRadius * scale;
                canvas.drawCircle(margin + i * length, getMeasuredHeight() / 2, r, ballPaint);
                // The gift is a square of side 2r/1.5 centered on the circle; with r = 30 it is 40
                // pixels wide, offset 20 from the center.
                int x = (int) (margin + i*length - r/1.5f);
                int y = (int) (getMeasuredHeight()/2-r/1.5f);
                giftDst.set(x, y, (int)(2*r/1.5f) + x, (int)(2*r/1.5f) + y);
                canvas.drawBitmap(gift, giftSrc, giftDst, giftPaint);
            }
        }

        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        float sd;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // With height 100 and width 600: smallRadius 20, bigRadius 37.5, margin 100 and padding
        // about 16.7.
        sd = height * 0.4f;
        margin = width / 6f;
        padding = height / 6f;
        smallRadius = sd / 2f;
        bigRadius = height * 0.375f;
        // With 6 levels, length is (600 - 200) / 5 = 80; a single level gets 0, which avoids
        // dividing by zero.
        length = levels > 1 ? (width - 2 * margin) / (float)(levels-1) : 0f;
        lineWidth = smallRadius / 7.5f;
        linePaint.setStrokeWidth(lineWidth);
        textPaint.setTextSize(smallRadius*1.5f);
        setMeasuredDimension(width, height);
    }

    @Override
    public Action1<Theme> loadTheme() {
        return loadThemeAction;
    }
}
