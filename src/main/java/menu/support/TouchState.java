package menu.support;

/**
 * Where a drag of the floating menu started and where it was last seen, in raw screen pixels.
 */
public final class TouchState {
    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
}
