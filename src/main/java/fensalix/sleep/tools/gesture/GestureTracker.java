/*
 * Keeps the start point of the current touch and compares each later raw screen position with it.
 * It publishes at most one vertical direction per gesture while the finger moves, and a horizontal
 * one only when the finger lifts. Subscribers get only the swipes emitted after they subscribe.
 */
package fensalix.sleep.tools.gesture;

import android.content.res.Resources;
import android.view.MotionEvent;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Turns the touches handed to handleTouch into swipe directions: one SWIPING_UP/DOWN per
 * gesture once the finger has moved far enough vertically, and SWIPED_LEFT/RIGHT when it is
 * lifted after a mostly sideways move. getSwipes and observe are one stream.
 */
public class GestureTracker {
    private static final float THRESHOLD_DP = 30f;

    private final PublishSubject<SwipeDirection> swipes = PublishSubject.create();
    /**
     * 30 dp in pixels from the system display density, so on a density-2 screen a move must exceed
     * 60 px.
     */
    private final float threshold = THRESHOLD_DP * Resources.getSystem().getDisplayMetrics().density;

    private float downX;
    private float downY;
    private boolean verticalSent;

    public void handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // Resetting here is what limits vertical events to one per touch sequence.
                verticalSent = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // The comparisons are strict, so a diagonal with equal horizontal and vertical
                // distance emits nothing. A gesture that sent a vertical event can still send a
                // horizontal one on lift.
                if (!verticalSent && Math.abs(dy) > threshold && Math.abs(dy) > Math.abs(dx)) {
                    verticalSent = true;
                    swipes.onNext(dy > 0 ? SwipeDirection.SWIPING_DOWN : SwipeDirection.SWIPING_UP);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (Math.abs(dx) > threshold && Math.abs(dx) > Math.abs(dy)) {
                    swipes.onNext(dx < 0 ? SwipeDirection.SWIPED_LEFT : SwipeDirection.SWIPED_RIGHT);
                }
                break;
            }
            default:
                break;
        }
    }

    public Observable<SwipeDirection> getSwipes() {
        return swipes.asObservable();
    }

    public Observable<SwipeDirection> observe() {
        return getSwipes();
    }
}
