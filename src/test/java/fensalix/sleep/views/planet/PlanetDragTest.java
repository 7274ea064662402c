/*
 * Drags the dial's planet with synthetic touch events and checks the minute of day the dial
 * publishes and its angle. setUp lays the dial out at 1000×1000 px and centres a radius-300 orbit
 * at (500, 500). drag takes points relative to the dial and shifts them by its visible rect. It
 * sends a down, four moves per point, then an up at the last point. A dial at 1:00 dragged right
 * reads 180 minutes and 90°. One at 23:00 dragged over the top reads 60 minutes, having crossed
 * from PM to AM.
 */
package fensalix.sleep.views.planet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fensalix.sleep.tools.coredata.CoreDataManager;

@RunWith(RobolectricTestRunner.class)
public class PlanetDragTest {
    private Planet dial;
    private Rect rect = new Rect();
    /**
     * A one-element array lets the subscriber lambda write to it, and -1 means no time has been
     * published yet.
     */
    private int[] minutes = {-1};

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoreDataManager.init(activity);
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        CircleOrbit orbit = new CircleOrbit();
        dial = new Planet(activity, new PointPlanet(activity), new AlarmSatellite(activity, true, true), orbit);
        parent.addView(dial, new FrameLayout.LayoutParams(1000, 1000));
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 1000);
        // The dial fills the parent from its origin, so the rect's left and top turn dial-relative
        // points into screen positions.
        parent.getGlobalVisibleRect(rect);
        // The dial's owner centres the orbit (in the parent's coordinates) once it knows the radius.
        if (orbit.isNeedInit(300)) orbit.setup(new PointF(500, 500), 300);
        // Every emission overwrites the stored minute, so the assertions see the value from the
        // last move.
        dial.getTimeSubject().subscribe(m -> minutes[0] = m);
    }

    /**
     * Sets today's calendar to the given hour with minute 0 and hands it to the dial as the
     * starting time.
     */
    private void start(int hourOfDay) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, 0);
        dial.updateTime(c);
    }

    private void drag(float... xy) {
        View planet = dial.getPlanetView();
        // The same timestamp t is used as both down and event time for every event of one drag.
        long t = SystemClock.uptimeMillis();
        planet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.left + xy[0], rect.top + xy[1], 0));
        for (int i = 0; i < xy.length; i += 2)
            for (int k = 0; k < 4; k++)
                planet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, rect.left + xy[i], rect.top + xy[i + 1], 0));
        int last = xy.length - 2;
        planet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, rect.left + xy[last], rect.top + xy[last + 1], 0));
    }

    @Test
    public void draggingThePlanetSetsTheTimeFromTheAngle() {
        start(1);
        // Straight right of the centre is a quarter of the 12-hour dial: three o'clock; below it six.
        drag(800, 500);
        assertEquals(3 * 60, minutes[0]);
        assertEquals(90, dial.getNow_angle());
        drag(500, 800);
        assertEquals(6 * 60, minutes[0]);
    }

    @Test
    public void draggingPastTheTopSwapsAmAndPm() {
        start(23);
        // From eleven o'clock past twelve to one: 23:00 becomes 1:00 in the morning.
        drag(500 - 150, 500 - 260, 500 + 150, 500 - 260);
        assertEquals(60, minutes[0]);
        assertEquals(30, dial.getNow_angle());
    }
}
