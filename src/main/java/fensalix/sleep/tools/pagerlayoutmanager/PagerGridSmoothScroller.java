/*
 * Drives a RecyclerView smooth scroll for PagerGridLayoutManager. Once the target view is found,
 * it asks the layout manager for the x and y offsets to that item and runs them with deceleration,
 * at a speed taken from PagerConfig.
 */
package fensalix.sleep.tools.pagerlayoutmanager;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class PagerGridSmoothScroller extends LinearSmoothScroller {

    private RecyclerView recyclerView;

    PagerGridSmoothScroller(@NonNull RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
    }

    @Override
    protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With no layout manager, or one of another type, the action is left untouched.
        if (layoutManager == null) return;
        if (layoutManager instanceof PagerGridLayoutManager) {
            int[] scrollOffsets = ((PagerGridLayoutManager) layoutManager).getScrollOffsets(recyclerView.getChildAdapterPosition(targetView));

            int dx = scrollOffsets[0];
            int dy = scrollOffsets[1];
            PagerConfig.log("dx = " + dx);
            PagerConfig.log("dy = " + dy);
            // Timing follows the larger of |dx| and |dy|; if it comes out 0, the action is not
            // updated.
            final int time = calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
            if (time > 0) {
                action.update(dx, dy, time, mDecelerateInterpolator);
            }
        }
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // For example, 60 ms per inch at 480 dpi gives 0.125 ms per pixel.
        return PagerConfig.getMillisecondsPerInch() / displayMetrics.densityDpi;
    }
}
