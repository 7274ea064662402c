/*
 * setViewPager reads the page count and current page and listens for page changes; select stores
 * the new page and invalidates, and onDraw paints count dots centred in the view. Colours can
 * change at any time through setColors.
 */
package fensalix.sleep.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, the current page's dot in the selected colour. Works with the
 * support-library and the androidx ViewPager.
 */
public class CircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int normalColor = Color.LTGRAY;
    private int selectedColor = Color.BLACK;
    private int count;
    private int current;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    public void setIndicatorColors(int normalColor, int selectedColor) {
        setColors(normalColor, selectedColor);
    }

    public void setViewPager(android.support.v4.view.ViewPager pager) {
        // The count is read once here; a null adapter gives 0 and nothing is drawn. Later page
        // selections update only current.
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        invalidate();
    }

    public void setViewPager(androidx.viewpager.widget.ViewPager pager) {
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        invalidate();
    }

    private void select(int position) {
        current = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) return;
        // The radius is 4dp capped at half the view's height, so the dots fit vertically.
        float radius = Math.min(getHeight() / 2f, getResources().getDisplayMetrics().density * 4f);
        float gap = radius * 3f;
        // Dot centres are gap apart and the row is centred: density 2, height 20, width 200 and 5
        // dots give radius 8, gap 24, start 52 and centres at 52, 76, 100, 124, 148.
        float start = (getWidth() - (count - 1) * gap) / 2f;
        for (int i = 0; i < count; i++) {
            // current is not range-checked: a value outside 0..count-1 leaves every dot in
            // normalColor.
            paint.setColor(i == current ? selectedColor : normalColor);
            canvas.drawCircle(start + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
