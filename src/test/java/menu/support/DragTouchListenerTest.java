/*
 * Feeds synthetic touches to DragTouchListener for a SpeedMenuControlLayout that has been added to
 * a Robolectric window, then checks how far the window's layout x has moved. The helper builds
 * each MotionEvent at y 100 with the current uptime and passes it to the listener as a touch on
 * the layout's logo view. It recycles the event afterwards.
 */
package menu.support;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.joke.speedmenu.widget.SpeedMenu.SpeedMenuControlLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DragTouchListenerTest {

    private static void touch(DragTouchListener listener, SpeedMenuControlLayout layout, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 100f, 0);
        listener.onTouch(layout.getLogoView(), event);
        event.recycle();
    }

    @Test
    public void aSlowDragMovesTheMenuOnceItsStepsAddUpToTenPixels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpeedMenuControlLayout layout = new SpeedMenuControlLayout(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        activity.getWindowManager().addView(layout, params);
        DragTouchListener listener = new DragTouchListener(new TouchState(), null, activity.getWindowManager(), params, layout);

        touch(listener, layout, MotionEvent.ACTION_DOWN, 100f);
        touch(listener, layout, MotionEvent.ACTION_MOVE, 105f);
        touch(listener, layout, MotionEvent.ACTION_MOVE, 110f);
        touch(listener, layout, MotionEvent.ACTION_MOVE, 115f);

        // From the down at x 100, the moves total 5, 10 and 15 pixels. The test expects params.x
        // to be exactly 10, starting from the default 0.
        assertEquals(10, params.x);
    }
}
