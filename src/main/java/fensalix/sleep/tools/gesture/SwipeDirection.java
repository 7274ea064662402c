package fensalix.sleep.tools.gesture;

/**
 * SWIPING_* while a finger moves up or down; SWIPED_* when a sideways swipe ends.
 */
public enum SwipeDirection {
    SWIPING_UP,
    SWIPING_DOWN,
    SWIPED_LEFT,
    SWIPED_RIGHT
}
