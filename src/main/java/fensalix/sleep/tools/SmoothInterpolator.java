package fensalix.sleep.tools;

import android.animation.TimeInterpolator;

/**
 * Eases in and out: 3t^2 - 2t^3 (smoothstep).
 */
public class SmoothInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float t) {
        return t * t * (3f - 2f * t);
    }
}
