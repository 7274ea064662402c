package fensalix.sleep.activities.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round button image with a drop shadow: the bitmap over a circle of the given colour
 * ("#RRGGBB"; null keeps it white).
 */
public class YFShadowImageView extends ImageView {
    private final GradientDrawable circle = new GradientDrawable();

    public YFShadowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.WHITE);
        setBackground(circle);
        setScaleType(ScaleType.CENTER_INSIDE);
        setElevation(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setupBitmap(Bitmap bitmap, String bgColorHex) {
        setImageBitmap(bitmap);
        if (bgColorHex != null) setBgColorHex(bgColorHex);
    }

    public void setBgColorHex(String bgColorHex) {
        circle.setColor(Color.parseColor(bgColorHex));
        invalidate();
    }
}
