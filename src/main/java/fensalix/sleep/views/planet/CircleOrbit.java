/*
 * Converts between screen points and angles on a circle set by setup. The angle is 0 straight up
 * from the centre and grows clockwise toward +x.
 */
package fensalix.sleep.views.planet;

import android.graphics.PointF;

import fensalix.sleep.tools.YFMath;

public class CircleOrbit implements Orbit {
    private static final String TAG = "CircleOrbit";

    private PointF center = new PointF();
    private float radius;

    public CircleOrbit() { }


    /**
     * Keeps the caller's PointF object itself rather than a copy.
     */
    public void setup(PointF c, float r) {
        center = c;
        radius = r;
    }

    /**
     * True when the radius differs from the one stored, so callers know to call setup again.
     */
    public boolean isNeedInit(float r) {
        return radius != r;
    }

    //  The screen y axis is flipped so that positive d_y points up.
    public int transPos2Angle(PointF p) {
        float d_x = p.x - center.x;
        float d_y = -(p.y - center.y);

        double alpha = d_x / d_y;
        double angle = Math.atan(alpha);
        return YFMath.to360Degree(angle, d_y, d_x);
    }

    public PointF mapPos2Orbit(PointF p) {
        float d_x = p.x - center.x;
        float d_y = -(p.y - center.y);

        // atan2 with x first measures from straight up. For example a point directly right of the
        // centre gives 90 degrees and maps to (center.x+radius, center.y).
        double angle = Math.atan2(d_x, d_y);

        double sin = Math.sin(angle);
        double cos = Math.cos(angle);

        // Offsets are truncated to whole pixels. y is subtracted because screen y grows downward.
        return new PointF(center.x + (int)(radius * sin),
                          center.y - (int)(radius * cos));

    }

    public PointF mapAngle2Orbit(int angle) {
        double nowAngle = Math.toRadians(angle);

        double sin = Math.sin(nowAngle);
        double cos = Math.cos(nowAngle);
        return new PointF(center.x + (int)(radius * sin),
                          center.y - (int)(radius * cos));
    }
}
