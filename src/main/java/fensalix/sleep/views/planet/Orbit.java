/*
 * Converts between screen points and angles along a path around a centre.
 */
package fensalix.sleep.views.planet;

import android.graphics.PointF;

public interface Orbit {
    int transPos2Angle(PointF p);

    PointF mapPos2Orbit(PointF p);

    PointF mapAngle2Orbit(int angle);
}
