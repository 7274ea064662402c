/*
 * Puts a full-window overlay on the window's decor view, dims it with translucent black, clears a
 * circle over the target and draws centred text above or below that circle. The target's position
 * is read at each draw and turned into overlay coordinates. The overlay takes every touch and, on
 * finger up, removes itself and runs the callback.
 */
package fensalix.sleep.tools.coachmark;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * One step of a coach-mark tour: the window dimmed except for a circle around the target view,
 * with a short text beside it. A tap anywhere closes it and runs the given action.
 */
public class CoachMark {
    private final Window window;
    private final View target;
    private final int iconSize;
    private final String text;
    private View overlay;

    public CoachMark(Window window, View target, int iconSize, String text) {
        this.window = window;
        this.target = target;
        this.iconSize = iconSize;
        this.text = text;
    }

    /** Shows the mark; onClosed runs once the user has tapped it away. */
    public void show(final Runnable onClosed) {
        // Adding to the decor view puts the overlay above all of the window's content.
        final ViewGroup root = (ViewGroup) window.getDecorView();
        overlay = new Overlay(window.getContext());
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    root.removeView(overlay);
                    onClosed.run();
                }
                // Consuming every event keeps the gesture here, so ACTION_UP arrives and nothing
                // beneath the overlay gets the touch.
                return true;
            }
        });
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class Overlay extends View {
        private final Paint dim = new Paint();
        private final Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        Overlay(Context context) {
            super(context);
            // A software layer lets the CLEAR circle erase the dim drawn into this view, leaving a
            // see-through hole.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            dim.setColor(Color.argb(160, 0, 0, 0));
            hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] targetPos = new int[2];
            int[] ownPos = new int[2];
            target.getLocationInWindow(targetPos);
            getLocationInWindow(ownPos);
            // Window coordinates of the target minus the overlay's own give the target's centre in
            // overlay coordinates.
            float cx = targetPos[0] - ownPos[0] + target.getWidth() / 2f;
            float cy = targetPos[1] - ownPos[1] + target.getHeight() / 2f;
            // Half the target's longer side plus iconSize: an 80 x 40 target with iconSize 20
            // gives a radius of 60.
            float radius = Math.max(target.getWidth(), target.getHeight()) / 2f + iconSize;

            canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
            canvas.drawCircle(cx, cy, radius, hole);

            int margin = iconSize * 2;
            // The text spans the view minus a margin of two iconSizes on each side, kept at least
            // 1 so StaticLayout gets a positive width on narrow views.
            int width = Math.max(1, getWidth() - 2 * margin);
            StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            // The text goes below the circle when the target is in the upper half, above it otherwise.
            float top = cy < getHeight() / 2f ? cy + radius + margin : cy - radius - margin - layout.getHeight();
            canvas.save();
            // Shifting by the margin places the centred text between the two side margins.
            canvas.translate(margin, top);
            layout.draw(canvas);
            canvas.restore();
        }
    }
}
