/*
 * Touch handler on the menu logo that drags the floating window and turns short taps into clicks.
 * On press it records the raw screen point as both the press origin and the last drag point. On
 * move it shifts the window's layout position by the distance from the last point, once that
 * distance reaches 10 pixels on either axis. On release it clicks if the finger ended within 10
 * pixels of the origin. When a callback is present, its owner menu's pending hideRunnable is
 * cancelled on press and posted again with a three-second delay on release or cancel.
 */
package menu.support;

import click.TouchCallback;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.joke.speedmenu.widget.SpeedMenu.SpeedMenuControlLayout;

public final class DragTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Stop the delayed hide while the menu is touched and schedule it again on release
        if (this.downTouch != null) {
            int action = event.getAction();
            Object owner = this.downTouch.owner;
            // Raw action 0 is press, 1 is release and 3 is cancel, so move events leave the
            // delayed task untouched.
            if (action != 0) {
                if (action == 1 || action == 3) {
                    // The callback's owner is cast to FloatingMenu, so a callback built around any
                    // other object throws ClassCastException here.
                    FloatingMenu floatingMenu = (FloatingMenu) owner;
                    floatingMenu.handler.postDelayed(floatingMenu.hideRunnable, 3000L);
                }
            } else {
                FloatingMenu floatingMenu = (FloatingMenu) owner;
                floatingMenu.handler.removeCallbacks(floatingMenu.hideRunnable);
                View animatedView = floatingMenu.menuView;
                if (animatedView != null) {
                    if (animatedView.getAnimation() != null) {
                        floatingMenu.menuView.clearAnimation();
                    }
                    // Clearing any running animation and horizontal translation puts the menu view
                    // back at its window position while it is being touched.
                    floatingMenu.menuView.setTranslationX(0.0F);
                }
            }
        }
        int actionMasked = event.getActionMasked();
        if (actionMasked != 0) {
            if (actionMasked != 1) {
                if (actionMasked != 2) {
                    return false;
                }
                // Example: last point (100, 200) and finger at (104, 215) give dx 4 and dy 15.
                // Since dy reaches 10, the window moves by (4, 15) and the last point becomes
                // (104, 215).
                int rawX = (int) (event.getRawX() - this.lastTouch.lastX);
                int rawY = (int) (event.getRawY() - this.lastTouch.lastY);
                ViewManager windowManager;
                WindowManager.LayoutParams layoutParams;
                View menuView;
                // Moves smaller than 10 pixels on both axes do not drag the window yet; they add up
                // from the point where it last moved
                if ((Math.abs(rawX) < 10 && Math.abs(rawY) < 10) || (windowManager = this.windowManager) == null || (layoutParams = this.layoutParams) == null || (menuView = this.menuView) == null) {
                    return true;
                }
                this.lastTouch.lastX = event.getRawX();
                this.lastTouch.lastY = event.getRawY();
                // With the top-start gravity set by FloatingMenu, x and y are offsets from the
                // screen's top-left corner.
                layoutParams.x += rawX;
                layoutParams.y += rawY;
                windowManager.updateViewLayout(menuView, layoutParams);
                return true;
            }
            int rawX2 = (int) (event.getRawX() - this.lastTouch.downX);
            int rawY2 = (int) (event.getRawY() - this.lastTouch.downY);
            // A release close to the press point counts as a click
            if (Math.abs(rawX2) < 10 && Math.abs(rawY2) < 10) {
                view.performClick();
                return true;
            }
            // A release farther than 10 pixels from the press ends a drag, and the event is
            // consumed without a click.
            return true;
        }
        view.getX();
        event.getRawX();
        view.getY();
        event.getRawY();
        view.getX();
        view.getY();
        // Origin and last point start equal, so the first move is measured from the press point.
        TouchState touchState = this.lastTouch;
        touchState.downX = event.getRawX();
        touchState.downY = event.getRawY();
        TouchState touchState2 = this.lastTouch;
        touchState2.lastX = event.getRawX();
        touchState2.lastY = event.getRawY();
        return true;
    }

    public final TouchCallback downTouch;
    public final TouchState lastTouch;
    public final WindowManager windowManager;
    public final WindowManager.LayoutParams layoutParams;
    public final View menuView;

    /**
     * The layout params object is the one FloatingMenu holds, so the x and y changes made here
     * also apply to that menu's later updateViewLayout calls.
     */
    public DragTouchListener(TouchState touchState, TouchCallback touchCallback, WindowManager windowManager, WindowManager.LayoutParams layoutParams,
            SpeedMenuControlLayout layout) {
        this.lastTouch = touchState;
        this.downTouch = touchCallback;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.menuView = layout;
    }
}
