package fensalix.sleep.tools;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class StartSnapHelper extends LinearSnapHelper {
    private OrientationHelper horizontalHelper;
    private OrientationHelper verticalHelper;

    /**
     * The helper is created on the first call and reused for every later call, whatever layout
     * manager is passed.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.g(targetView) - helper.m();
    }

    /**
     * Returns null, meaning no snap, when firstChild is NO_POSITION or l2() equals j0() - 1.
     * Managers other than LinearLayoutManager fall back to LinearSnapHelper.
     */
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).k2();
            int check = ((LinearLayoutManager) layoutManager).l2();
            boolean isLastItem  = ((check == layoutManager.j0() - 1));
            if (firstChild == RecyclerView.NO_POSITION || isLastItem) {
                return null;
            }
            View child = layoutManager.N(firstChild);
            // The half is integer division. With e(child) 101 the threshold is 50, so d(child) 50
            // keeps this child and 49 moves on to the one at firstChild + 1. d(child) must also be
            // above 0.
            if (helper.d(child) >= helper.e(child) / 2 && helper.d(child) > 0) {
                return child;
            } else {
                if (((LinearLayoutManager) layoutManager).l2() == layoutManager.j0() - 1) {
                    return null;
                } else {
                    return layoutManager.N(firstChild + 1);
                }
            }
        }
        return super.findSnapView(layoutManager);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // SnapHelper reads this as {x distance, y distance}. An axis whose v() or w() check is
        // false gets 0.
        int[] out = new int[2];
        if (layoutManager.v()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.w()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            // v() selects the horizontal helper, otherwise the vertical one is used.
            if (layoutManager.v()) {
                return findStartView(layoutManager, getHorizontalHelper(layoutManager));
            } else {
                return findStartView(layoutManager, getVerticalHelper(layoutManager));
            }
        }
        return super.findSnapView(layoutManager);
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }
}
