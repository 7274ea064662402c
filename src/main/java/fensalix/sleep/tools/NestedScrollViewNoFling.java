/*
 * Reports to an OnEndScrollListener when scrolling settles after a fling or a drag. onTouchEvent
 * records a move, and on ACTION_UP after a move it posts a check 100 ms later that calls fling(0)
 * if no fling has started. fling raises the flinging flag; for a zero velocity with no fling under
 * way, it also calls onScrollChanged with equal old and new offsets so the end check runs at once.
 * onScrollChanged calls the listener and clears the flag when a scroll step is under 2 pixels, or
 * the offset is 0 or at least the measured height.
 */
package fensalix.sleep.tools;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

// Notifies an OnEndScrollListener once a scroll or fling comes to rest
public class NestedScrollViewNoFling extends NestedScrollView {
    /**
     * flinging is raised by fling and cleared once the end is reported; moved is raised by
     * ACTION_MOVE and cleared on ACTION_UP.
     */
    private boolean flinging, moved;
    private OnEndScrollListener endScrollListener;

    public NestedScrollViewNoFling(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollViewNoFling(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        Log.e("====", "fling : " + velocityY);
        // A zero-velocity fling scrolls nothing, so no onScrollChanged would follow; equal offsets
        // give y - oldY = 0, which meets the end test.
        if (!flinging && velocityY == 0) {
            flinging = true;
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        } else {
            flinging = true;
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        // With y = 500 and oldY = 499 the step is 1, so the end is reported; y = 0 counts as
        // resting at the top.
        if (flinging && ((Math.abs(y - oldY) < 2) || y >= getMeasuredHeight() || y == 0)) {
            if (endScrollListener != null) endScrollListener.onScrollEnd();
            flinging = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnEndScrollListener(OnEndScrollListener listener) {
        endScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (moved) {
                    moved = false;
                    // The delay lets super.onTouchEvent, called below for this same ACTION_UP,
                    // start a real fling and raise flinging first.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!flinging) {
                                fling(0);
                            }
                        }
                    }, 100);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moved = true;
                break;
        }
        return super.onTouchEvent(ev);
    }
}
