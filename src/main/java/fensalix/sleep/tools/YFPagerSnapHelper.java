/*
 * PagerSnapHelper that tells each registered listener, in the order added, which position it chose
 * whenever a fling asks for a snap target.
 */
package fensalix.sleep.tools;

import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class YFPagerSnapHelper extends PagerSnapHelper {
    private List<YFPagerScrollListener> listeners = new ArrayList<>();

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Super returns RecyclerView.NO_POSITION when it finds no target, and listeners receive
        // that value unchanged.
        int snapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        for (YFPagerScrollListener listener : listeners) {
            listener.onPageSnapped(snapPosition);
        }
        return snapPosition;
    }

    public void addScrollListener(YFPagerScrollListener listener) {
        // Duplicates are not filtered, so a listener added twice is called twice.
        listeners.add(listener);
    }

    public interface YFPagerScrollListener {
        void onPageSnapped(int newPosition);
    }
}
